/*
 * CameraManager must be initialized with its driver open before construction. Each failed frame
 * brings a new frame request, so one frame is decoded at a time. A success requests no further
 * frame, so scanning stops there. quitSynchronously ends the decode thread.
 */
package com.lordator.happyzebra.activity.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.lordator.happyzebra.activity.zxing.camera.CameraManager;

import java.util.Vector;

/**
 * Drives a scan on the main thread: starts the preview, feeds preview frames one at a time to a
 * decode thread, asks for the next frame while none holds a code, and hands the first code found
 * to the screen.
 */
public final class CaptureActivityHandler extends Handler {

	static final int DECODE_SUCCEEDED = 2;
	static final int DECODE_FAILED = 3;

	/** The scan screen this handler reports to. */
	public interface Host {
		void handleDecode(Result result, Bitmap barcode);

		void drawViewfinder();
	}

	private final Host host;
	private final HandlerThread decodeThread = new HandlerThread("decode");
	private final DecodeHandler decodeHandler;

	public CaptureActivityHandler(Host host, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		// The main looper makes host calls run on the UI thread, whatever thread builds this
		// handler.
		super(Looper.getMainLooper());
		this.host = host;
		decodeThread.start();
		// getLooper waits until the started thread has its looper, so the decode handler is ready
		// before the first frame is requested.
		decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, decodeFormats, characterSet);
		CameraManager.get().startPreview();
		CameraManager.get().requestPreviewFrame(decodeHandler, DecodeHandler.DECODE);
		host.drawViewfinder();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case DECODE_SUCCEEDED:
			// No barcode image is passed; the second argument is always null here.
			host.handleDecode((Result) message.obj, null);
			break;
		case DECODE_FAILED:
			// No code in that frame: try the next one.
			CameraManager.get().requestPreviewFrame(decodeHandler, DecodeHandler.DECODE);
			break;
		}
	}

	/** Stops the preview and the decode thread; no decode result arrives after this returns. */
	public void quitSynchronously() {
		CameraManager.get().stopPreview();
		// quit drops queued frames, and join then waits for a decode already running to finish.
		decodeThread.quit();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Removes results posted before the thread ended, so none reaches the host.
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}
}
