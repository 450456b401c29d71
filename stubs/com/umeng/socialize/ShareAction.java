// Stand-in for the Umeng share/sign-in SDK: a share to one platform. No WeChat or QQ client is
// installed here, so every share fails the way UMShareAPI's sign-in does.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

	private final Activity activity;
	private SHARE_MEDIA platform;
	private UMWeb media;
	private UMShareListener listener;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction withMedia(UMWeb media) {
		this.media = media;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * Reports onStart and then onError on the activity's main thread: there is no platform client
	 * to hand the page to. onResult is never called.
	 */
	public void share() {
		if (listener == null) {
			return;
		}
		final String what = media != null ? media.toUrl() : "nothing";
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				listener.onError(platform, new Throwable(platform + " client not installed, cannot share " + what));
			}
		});
	}
}
