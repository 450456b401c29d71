/*
 * Adds a layout view to the dialog lock. The view is clickable while locked, so it consumes
 * touches, and not clickable after.
 */
package com.lordator.base.activity;

import android.view.View;

public class DialogViewLockManager extends DialogLockManager {
	private View mLockView;

	public DialogViewLockManager(BaseActivity activity, int lockViewResId) {
		this(activity, lockViewResId, true);
	}

	public DialogViewLockManager(BaseActivity activity, int lockViewResId,
			boolean isDialogCancelable) {
		super(activity, isDialogCancelable);
		// Looked up once here, so the activity's content must already hold this view.
		mLockView = activity.findViewById(lockViewResId);
	}

	@Override
	public void lockScreenImpl() {
		super.lockScreenImpl();
		mLockView.setClickable(true);
	}

	@Override
	public void unlockScreenImpl() {
		super.unlockScreenImpl();
		mLockView.setClickable(false);
	}

}
