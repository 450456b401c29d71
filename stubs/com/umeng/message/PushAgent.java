// Stand-in for the Umeng push SDK: registers nothing and delivers nothing.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static PushAgent sInstance;

	private boolean mRegistered;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent();
		}
		return sInstance;
	}

	public void setDebugMode(boolean debugMode) {
	}

	public void setNotificationPlaySound(int mode) {
	}

	public void setMessageHandler(UmengMessageHandler handler) {
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
	}

	/**
	 * There is no push server here, so neither onSuccess nor onFailure is ever called and no device
	 * token is handed out.
	 */
	public synchronized void register(IUmengRegisterCallback callback) {
		mRegistered = true;
	}

	/** True once register has been called. */
	public synchronized boolean isRegistered() {
		return mRegistered;
	}

	public void onAppStart() {
	}
}
