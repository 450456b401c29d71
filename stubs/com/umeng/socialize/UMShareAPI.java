// Stand-in for the Umeng share/sign-in SDK: no WeChat or QQ client is installed here, so every sign-in fails.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

	private static UMShareAPI sInstance;

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (sInstance == null) {
			sInstance = new UMShareAPI();
		}
		return sInstance;
	}

	/**
	 * Reports onStart and then onError (action 0) for the platform, on the activity's main
	 * thread: there is no platform client to hand the sign-in to. onComplete is never called.
	 */
	public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		if (listener == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				listener.onError(platform, 0, new Throwable(platform + " client not installed"));
			}
		});
	}

	/**
	 * Drops the result; Umeng's forwards it to the platform's handler, which QQ sign-in and share
	 * need in order to finish.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void release() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
