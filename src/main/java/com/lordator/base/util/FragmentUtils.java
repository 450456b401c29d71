/*
 * Treats a fragment as detached when it is null, when a BaseFragment reports itself not enabled,
 * or otherwise when it is detached or not added.
 */
package com.lordator.base.util;

import android.support.v4.app.Fragment;

import com.lordator.base.activity.BaseFragment;

public class FragmentUtils {
	
	/**
	 * 检查Fragment是否处于分离状态
	 * @param fragment 要检查的对象
	 * @return true表示Fragment处于分离状态，false表示Fragment处于附加状态
	 */
	public static boolean isDetached(Fragment fragment) {
	     if (fragment == null) return true;
		 if (fragment instanceof BaseFragment) {
			 return !(((BaseFragment) fragment).isEnable());
		 }
		 return (fragment.isDetached() || !fragment.isAdded());
	}
}
