/*
 * init must run once before get returns anything. After that the calls go openDriver,
 * startPreview, then requestPreviewFrame once per wanted frame, and finally stopPreview and
 * closeDriver. The previewing flag makes repeated start and stop calls do nothing, and
 * requestPreviewFrame does nothing unless the preview is running.
 */
package com.lordator.happyzebra.activity.zxing.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The one camera the scan screens share: opened on the preview surface, previewing, and handing
 * single preview frames to the decoder.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	/** The size of the frames the open camera sends, read once when it opens. */
	private Camera.Size previewSize;
	private boolean previewing;

	private CameraManager(Context context) {
		this.context = context;
	}

	/** Makes the shared manager; later calls keep the first one. */
	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/**
	 * Opens the back camera and shows its preview on holder. Does nothing when it is open already.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open returns null on a device without a back-facing camera, and that case
			// becomes this IOException.
			Camera opened = Camera.open();
			if (opened == null) {
				throw new IOException("no back camera");
			}
			opened.setPreviewDisplay(holder);
			Camera.Parameters parameters = opened.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			// The focus mode is changed only when the camera lists it; otherwise the parameters
			// stay as they are.
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				opened.setParameters(parameters);
			}
			// The sensor is landscape; a portrait screen turns the preview a quarter.
			boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
			opened.setDisplayOrientation(portrait ? 90 : 0);
			previewSize = parameters.getPreviewSize();
			// Set last, so a non-null camera means the whole setup above finished.
			camera = opened;
		}
	}

	public void closeDriver() {
		if (camera != null) {
			// Stopping the preview before release also clears any pending frame request.
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Drops a pending one-shot request so no frame is delivered after the preview stops.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * Sends the next preview frame to handler as message what: obj the NV21 bytes, arg1 and arg2
	 * the frame's width and height.
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			// One-shot: only the next frame is delivered, so the caller must ask again for each
			// further frame.
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					// Width and height come from previewSize read at open, not from the frame
					// itself.
					handler.obtainMessage(what, previewSize.width, previewSize.height, data).sendToTarget();
				}
			});
		}
	}
}
