/*
 * Locks the screen with a progress dialog. Whether it can be cancelled, by back or by an outside
 * touch, follows one flag that defaults to true.
 */
package com.lordator.base.activity;

import android.app.Dialog;

import com.lordator.base.view.ProgressDialog;

public class DialogLockManager extends LockManager {
	private boolean mCancelable;
	private Dialog mDialog;

	public DialogLockManager(BaseActivity activity) {
		this(activity, true);
	}

	public DialogLockManager(BaseActivity activity, boolean cancelable) {
		super(activity);
		mCancelable = cancelable;
	}

	@Override
	public void lockScreenImpl() {
		// A cancelled dialog counts as not showing and is replaced, while one still showing is
		// kept rather than stacked.
		if (mDialog == null || !mDialog.isShowing()) {
			mDialog = new ProgressDialog(mActivity);
			mDialog.setCancelable(mCancelable);
			mDialog.setCanceledOnTouchOutside(mCancelable);
			mDialog.show();
		}
	}

	@Override
	public void unlockScreenImpl() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

}
