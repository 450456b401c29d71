// Stand-in for the Umeng push SDK: registers nothing and delivers nothing.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static PushAgent sInstance;

	private boolean mDebugMode;
	private int mNotificationPlaySound;
	private UmengMessageHandler mMessageHandler;
	private UmengNotificationClickHandler mNotificationClickHandler;
	private IUmengRegisterCallback mRegisterCallback;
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
		mDebugMode = debugMode;
	}

	public void setNotificationPlaySound(int mode) {
		mNotificationPlaySound = mode;
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		mMessageHandler = handler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		mNotificationClickHandler = handler;
	}

	/**
	 * Records the callback. There is no push server here, so neither onSuccess nor onFailure is
	 * ever called and no device token is handed out.
	 */
	public synchronized void register(IUmengRegisterCallback callback) {
		mRegisterCallback = callback;
		mRegistered = true;
	}

	/** True once register has been called. */
	public synchronized boolean isRegistered() {
		return mRegistered;
	}

	/** The callback passed to the last register call, or null. */
	public synchronized IUmengRegisterCallback getRegisterCallback() {
		return mRegisterCallback;
	}

	public void onAppStart() {
	}
}
