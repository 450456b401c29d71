/*
 * Base Volley request that ties a network call to an activity or fragment, held by weak
 * references, and to an optional progress dialog. isCanceled treats the request as cancelled once
 * the attached host is gone, and both delivery paths check it before doing anything. On delivery,
 * the dialog is dismissed if it was set to auto-close. The result then goes to the host's
 * onNetworkResponse or onNetworkErrorResponse when the host is a BaseActivity or BaseFragment.
 * Callers attach a host and a dialog, then call send to queue the request; onSend shows the
 * dialog.
 */
package com.lordator.base.volley;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lordator.base.activity.BaseActivity;
import com.lordator.base.activity.BaseFragment;
import com.lordator.base.util.ActivityUtils;
import com.lordator.base.util.FragmentUtils;

import java.lang.ref.WeakReference;

public abstract class BaseRequest<T> extends Request<T> {

	protected WeakReference<Context> contextWeakRef;
	protected WeakReference<Activity> activityWeakRef;
	protected WeakReference<Fragment> fragmentWeakRef;

	private boolean isDialogAutoClose;
	private boolean isDialogShowImmediately;
	private WeakReference<Dialog> dialogWeakRef;

	private int type;

	protected CachePolicy<T> cachePolicy;

	public BaseRequest(int method, String url, Response.ErrorListener listener) {
		super(method, url, listener);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	public boolean isCanceled() {
		boolean isCanceled = super.isCanceled();

		// The host is consulted only when Volley itself has not cancelled. An attached activity
		// takes precedence, so a fragment attached alongside an activity is never checked.
		if (!isCanceled) {
			if (activityWeakRef != null) {
				Activity activity = activityWeakRef.get();
				isCanceled = ActivityUtils.isFinishingDestroyed(activity);
			} else if (fragmentWeakRef != null) {
				Fragment fragment = fragmentWeakRef.get();
				isCanceled = FragmentUtils.isDetached(fragment);
			}
		}
		return isCanceled;
	}

	/**
	 * Overrides Volley's abstract delivery. It does nothing once the request counts as cancelled,
	 * and otherwise dismisses the auto-close dialog before calling the host.
	 */
	protected void deliverResponse(T response) {
		if (!isCanceled()) {
			if (dialogWeakRef != null && isDialogAutoClose) {
				Dialog dialog = dialogWeakRef.get();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Clearing leaves the reference non-null but empty, so a later delivery finds no
				// dialog to dismiss.
				dialogWeakRef.clear();
			}
			// Exceptions thrown by the host callback are printed and swallowed, so they do not
			// propagate into Volley's delivery.
			try {
				if (activityWeakRef != null) {
					Activity activity = activityWeakRef.get();
					if (activity != null && activity instanceof BaseActivity) {
						BaseActivity baseactivity = (BaseActivity) activity;
						baseactivity.onNetworkResponse(response);
					}
				} else if (fragmentWeakRef != null) {
					Fragment fragment = fragmentWeakRef.get();
					if (fragment != null && fragment instanceof BaseFragment) {
						BaseFragment basefragment = (BaseFragment) fragment;
						basefragment.onNetworkResponse(response);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void deliverError(VolleyError error) {
		if (!isCanceled()) {
			// The ErrorListener given to the constructor runs first, before the dialog is closed
			// and the host is notified.
			super.deliverError(error);
			if (dialogWeakRef != null && isDialogAutoClose) {
				Dialog dialog = dialogWeakRef.get();
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				dialogWeakRef.clear();
			}
			try {
				if (activityWeakRef != null) {
					Activity activity = activityWeakRef.get();
					if (activity != null && !activity.isFinishing() && activity instanceof BaseActivity) {
						BaseActivity baseactivity = (BaseActivity) activity;
						baseactivity.onNetworkErrorResponse(error);
					}
				} else if (fragmentWeakRef != null) {
					Fragment fragment = fragmentWeakRef.get();
					// The fragment path also requires the fragment to be added and its host
					// activity not to be finishing.
					if (fragment != null && fragment.isAdded() && fragment instanceof BaseFragment) {
						Activity activity = fragment.getActivity();
						if (activity != null && !activity.isFinishing()) {
							BaseFragment basefragment = (BaseFragment) fragment;
							basefragment.onNetworkErrorResponse(error);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only one host is used: if both an activity and a fragment are attached, the activity wins in
	 * every check.
	 */
	public void attach(Activity activity) {
		this.activityWeakRef = new WeakReference<Activity>(activity);
	}

	public void attach(Context context) {
		this.contextWeakRef = new WeakReference<Context>(context);
	}

	public void attach(Fragment fragment) {
		this.fragmentWeakRef = new WeakReference<Fragment>(fragment);
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * The dialog is held only weakly, so the caller must keep it alive. isShowImmediately chooses
	 * between showing it on the calling thread and posting it to the main thread in onSend.
	 */
	public void setDialog(Dialog dialog, boolean isAutoClose, boolean isShowImmediately) {
		dialogWeakRef = new WeakReference<Dialog>(dialog);
		isDialogAutoClose = isAutoClose;
		isDialogShowImmediately = isShowImmediately;
	}

	public void onSend() {
		if (dialogWeakRef != null) {
			Dialog dialog = dialogWeakRef.get();
			if (dialog != null && !dialog.isShowing()) {
				if (isDialogShowImmediately) {
					dialog.show();
				} else {
					// Posting through the main looper lets onSend be called from any thread; the
					// dialog appears when the main thread handles the message.
					MyHandler handler = new MyHandler();
					Message m = handler.obtainMessage(MyHandler.MSG_SHOW_DIALOG);
					m.obj = dialog;
					m.sendToTarget();
				}
			}
		}
	}

	/**
	 * Turns Volley caching on and stores the policy that subclasses consult when they build the
	 * cache entry.
	 */
	public void setCachePolicy(CachePolicy<T> cachePolicy) {
		setShouldCache(true);
		this.cachePolicy = cachePolicy;
	}

	/**
	 * Hands the request to the shared queue held by SVolley.
	 */
	public void send() {
		SVolley.getInstance().addToRequestQueue(this);
	}

	private static class MyHandler extends Handler {
		static final int MSG_SHOW_DIALOG = 1000;

		public MyHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case MSG_SHOW_DIALOG:
					try {
						Dialog dialog = (Dialog) msg.obj;
						// Checked again because the dialog may have been shown between posting and
						// handling.
						if (dialog != null && !dialog.isShowing()) {
							dialog.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
