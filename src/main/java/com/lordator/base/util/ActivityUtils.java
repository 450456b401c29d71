package com.lordator.base.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import com.lordator.base.activity.BaseActivity;

public class ActivityUtils {
	
	/**
	 * Check if the activity is you are using is finishing or already destroyed.
	 * @param activity The instance of the activity you are looking for.
	 * @return true if the activity is null, finishing or destroyed, false otherwise.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static boolean isFinishingDestroyed(Activity activity) {
	     // A null activity counts as finished.
	     if (activity == null) return true;
		 if (activity instanceof BaseActivity) {
			 // A BaseActivity answers from its own state.
			 return ((BaseActivity) activity).isFinishingDestroyed();
		 }
	     // isDestroyed() exists only from API 17. Below that, a destroyed activity that is not
	     // finishing reports false.
	     if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	         return activity.isFinishing() || activity.isDestroyed();
	     } else {
	         return activity.isFinishing();
	     }
	}
}
