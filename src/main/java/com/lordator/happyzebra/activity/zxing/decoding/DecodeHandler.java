/*
 * Hints are set once when the handler is built, and the one reader is reused for every frame on
 * the decode thread. Each DECODE message gets exactly one reply to captureHandler, failure or
 * success. That single reply is what lets the capture side keep one frame in flight.
 */
package com.lordator.happyzebra.activity.zxing.decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs on the decode thread: reads one preview frame with zxing and tells the CaptureActivityHandler
 * whether it held a code.
 */
final class DecodeHandler extends Handler {

	static final int DECODE = 1;

	private final Handler captureHandler;
	private final MultiFormatReader reader = new MultiFormatReader();

	/** No formats means every format zxing reads; no character set means zxing guesses it. */
	DecodeHandler(Looper looper, Handler captureHandler, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(looper);
		this.captureHandler = captureHandler;
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == DECODE) {
			decode((byte[]) message.obj, message.arg1, message.arg2);
		}
	}

	/** The frame is NV21: its first width*height bytes are the luminance plane zxing reads. */
	private void decode(byte[] data, int width, int height) {
		// The crop is the whole frame starting at 0,0, and false keeps it unmirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		Result result;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			Message.obtain(captureHandler, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
			return;
		} finally {
			// Runs on both paths before either reply is sent, so the next frame starts with the
			// reader's state reset.
			reader.reset();
		}
		Message.obtain(captureHandler, CaptureActivityHandler.DECODE_SUCCEEDED, result).sendToTarget();
	}
}
