/*
 * Drives a scan screen's camera under Robolectric. surfaceReady must come first: it fires
 * surfaceCreated on every callback of the fake surface holder, which lets the screen open its
 * camera, then wraps the Camera held by CameraManager. frame builds NV21 bytes the size of the
 * preview, and feed passes them to whatever preview callback the screen has set. asksAgainAfter
 * waits until that callback has been replaced.
 */
package com.lordator.happyzebra.activity.zxing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lordator.base.Await;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.activity.zxing.camera.CameraManager;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** The camera of a scan screen under Robolectric: the test makes its surface appear and hands it preview frames. */
public final class ScanCamera {
	private final ShadowCamera shadow;
	/**
	 * Read once at construction, so frames keep the preview size set when the screen opened the
	 * camera.
	 */
	private final Camera.Size size;

	private ScanCamera(Camera camera) {
		shadow = shadowOf(camera);
		size = camera.getParameters().getPreviewSize();
	}

	/** The preview surface appears, as it does on a device once the screen is shown. */
	public static ScanCamera surfaceReady(Activity screen) {
		SurfaceView view = screen.findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
		}
		// Reads CameraManager's private camera field by name.
		return new ScanCamera(ReflectionHelpers.getField(CameraManager.get(), "camera"));
	}

	/** An NV21 preview frame: grey, with a QR code of text in the middle unless text is null. */
	public byte[] frame(String text) throws Exception {
		// NV21 holds a full-size Y plane followed by a half-size interleaved VU plane, so
		// width*height*3/2 bytes; a 640 x 480 preview gives 460800.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		// 128 gives mid grey in Y and neutral colour in VU.
		Arrays.fill(nv21, (byte) 128);
		if (text != null) {
			// The code spans three quarters of the shorter side and is centred; for 640 x 480,
			// side is 360, left 140 and top 60.
			int side = Math.min(size.width, size.height) * 3 / 4;
			BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			int left = (size.width - side) / 2, top = (size.height - side) / 2;
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					// Only the Y plane is written: dark modules 0 and light ones 255, which as a
					// Java byte is -1 but is read back unsigned as luminance.
					nv21[(top + y) * size.width + left + x] = qr.get(x, y) ? 0 : (byte) 255;
				}
			}
		}
		return nv21;
	}

	/** Hands the frame to the preview callback the screen has set; returns that callback. */
	public Object feed(byte[] frame) {
		// The callback is read before the call, because a one-shot callback can be cleared or
		// replaced while it runs.
		Object callback = ReflectionHelpers.getField(shadow, "previewCallback");
		shadow.invokePreviewCallback(frame);
		return callback;
	}

	/** Whether the screen has asked for a frame after the one handed to callback. */
	public boolean asksAgainAfter(Object callback) throws InterruptedException {
		// The screen asks for another frame by setting a new preview callback, so a changed field
		// means a new request.
		Await.until(() -> ReflectionHelpers.getField(shadow, "previewCallback") != callback);
		return ReflectionHelpers.getField(shadow, "previewCallback") != callback;
	}
}
