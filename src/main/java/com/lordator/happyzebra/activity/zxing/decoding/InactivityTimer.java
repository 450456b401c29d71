/*
 * Posts a delayed finish of the given activity on a main-thread Handler. Each onActivity call
 * cancels the pending finish and posts a fresh one, and shutdown cancels it until onActivity is
 * called again.
 */
package com.lordator.happyzebra.activity.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Finishes the scan screen when nothing has been scanned for five minutes, so an idle camera does
 * not run on.
 */
public final class InactivityTimer {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finisher;

	public InactivityTimer(final Activity activity) {
		finisher = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		onActivity();
	}

	/** Starts the five minutes again. */
	public void onActivity() {
		// Removing first keeps at most one finish pending, so repeated calls push the deadline
		// back instead of stacking finishes.
		handler.removeCallbacks(finisher);
		handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
	}

	public void shutdown() {
		handler.removeCallbacks(finisher);
	}
}
