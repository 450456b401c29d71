// Stand-in for the Umeng share/sign-in SDK: dialog show/dismiss helpers that swallow window errors.
package com.umeng.socialize.utils;

import android.app.Dialog;

public class SocializeUtils {

	private SocializeUtils() {
	}

	public static void safeShowDialog(Dialog dialog) {
		try {
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
		} catch (RuntimeException e) {
			// The window may already be gone (e.g. BadTokenException); nothing to show then.
		}
	}

	public static void safeCloseDialog(Dialog dialog) {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (RuntimeException e) {
			// The window may already be gone; nothing to dismiss then.
		}
	}
}
