/*
 * Reference-counts screen locks. The first lockScreen calls lockScreenImpl, and only the unlock
 * that brings the count to zero calls unlockScreenImpl. Both do nothing while the activity is
 * finishing or destroyed, and each cancels any pending delayed unlock.
 */
package com.lordator.base.activity;

import android.os.Handler;
import android.os.Looper;

public abstract class LockManager {
	protected BaseActivity mActivity;
	private int lockCount;
	private Handler mHandler;

	public LockManager(BaseActivity activity) {
		mActivity = activity;
		mHandler = new Handler(Looper.getMainLooper());
	}

	public void lockScreen() {
		mHandler.removeCallbacks(unlockScreenRunnable);

		if (!mActivity.isFinishingDestroyed()) {
			// Lock, lock, unlock leaves the count at 1 and the screen locked. Resetting to 0 keeps
			// extra unlocks from making the count negative.
			if (lockCount <= 0) {
				lockScreenImpl();
				lockCount = 0;
			}

			lockCount++;
		}
	}

	public void unlockScreen() {
		mHandler.removeCallbacks(unlockScreenRunnable);

		if (!mActivity.isFinishingDestroyed()) {
			lockCount--;
			if (lockCount <= 0) {
				unlockScreenImpl();
				lockCount = 0;
			}
		}
	}

	public void unlockScreenDelayed(long delayMillis) {
		mHandler.removeCallbacks(unlockScreenRunnable);
		mHandler.postDelayed(unlockScreenRunnable, delayMillis);
	}

	public abstract void lockScreenImpl();

	public abstract void unlockScreenImpl();

	private Runnable unlockScreenRunnable = new Runnable() {

		@Override
		public void run() {
			unlockScreen();
		}
	};

}
