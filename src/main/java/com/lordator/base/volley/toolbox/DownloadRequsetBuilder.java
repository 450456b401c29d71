/*
 * Collects the settings for a file download through chained calls and turns them into a
 * DownloadRequset in build. create fixes the URL and the target path. Every other setter is
 * optional and overwrites its own field, so the last call for an option wins. build passes method,
 * URL, path and both listeners to the request constructor. It then copies over only the options
 * that were set, except type, which it always copies.
 */
package com.lordator.base.volley.toolbox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.lordator.base.view.ProgressDialog;
import com.lordator.base.volley.CachePolicy;
import com.lordator.base.volley.DownloadRequset;

/**
 * 加载文件Request的创建器
 * 
 */
public class DownloadRequsetBuilder {

	private String url;
	private Response.Listener<String> listener;
	private Response.ErrorListener errorListener;

	/**
	 * GET unless method is called; the value is a Volley Request.Method constant.
	 */
	private int method = Method.GET;

	private Object tag;
	private Fragment fragment;
	private Activity activity;
	
	private CachePolicy<String> cachePolicy;

	/**
	 * Stays 0 when type is never called, and build passes it through anyway.
	 */
	private int type;

	private boolean isDialogShowImmediately;

	private boolean isDialogAutoClose;

	private Dialog dialog;

	private String downloadPath;

	/**
	 * Private so instances come only from create.
	 */
	private DownloadRequsetBuilder(String url, String downloadPath) {
		this.url = url;
		this.downloadPath = downloadPath;
	}

	public static DownloadRequsetBuilder create(String url, String downloadPath) {
		return new DownloadRequsetBuilder(url, downloadPath);
	}

	public DownloadRequsetBuilder attach(Activity activity) {
		this.activity = activity;
		return this;
	}

	public DownloadRequsetBuilder attach(Fragment fragment) {
		this.fragment = fragment;
		return this;
	}

	public DownloadRequsetBuilder method(int method) {
		this.method = method;
		return this;
	}

	public DownloadRequsetBuilder response(Response.Listener<String> listener) {
		this.listener = listener;
		return this;
	}

	public DownloadRequsetBuilder error(Response.ErrorListener errorListener) {
		this.errorListener = errorListener;
		return this;
	}

	public DownloadRequsetBuilder tag(String tag) {
		this.tag = tag;
		return this;
	}

	public DownloadRequsetBuilder type(int type) {
		this.type = type;
		return this;
	}

	/**
	 * Shorthand chain: the Context is wrapped in a new ProgressDialog, with auto close defaulting
	 * to true and show immediately to false. Every overload ends in the three-argument Dialog
	 * version below.
	 */
	public DownloadRequsetBuilder dialog(Context context) {
		return dialog(context, true);
	}

	public DownloadRequsetBuilder dialog(Context context, boolean isAutoClose) {
		return dialog(context, isAutoClose, false);
	}

	public DownloadRequsetBuilder dialog(Context context, boolean isAutoClose, boolean isShowImmediately) {
		return dialog(new ProgressDialog(context), isAutoClose, isShowImmediately);
	}

	public DownloadRequsetBuilder dialog(Dialog dialog) {
		return dialog(dialog, true);
	}

	public DownloadRequsetBuilder dialog(Dialog dialog, boolean isAutoClose) {
		return dialog(dialog, isAutoClose, false);
	}

	/**
	 * Calling any dialog overload again replaces the earlier dialog and both flags.
	 */
	public DownloadRequsetBuilder dialog(Dialog dialog, boolean isAutoClose, boolean isShowImmediately) {
		this.dialog = dialog;
		this.isDialogAutoClose = isAutoClose;
		this.isDialogShowImmediately = isShowImmediately;
		return this;
	}
	
	public DownloadRequsetBuilder cache(CachePolicy<String> cachePolicy) {
		this.cachePolicy = cachePolicy;
		return this;
	}

	public DownloadRequset build() {
		// 创建Request.
		DownloadRequset req = new DownloadRequset(method, url, downloadPath, listener, errorListener);

		// 设置已配置的可选项
		if (activity != null) {
			// When both an Activity and a Fragment were given, both are attached; neither replaces
			// the other here.
			req.attach(activity);
		}
		if (fragment != null) {
			req.attach(fragment);
		}
		if (tag != null) {
			req.setTag(tag);
		}
		if (dialog != null) {
			req.setDialog(dialog, isDialogAutoClose, isDialogShowImmediately);
		}
		if (cachePolicy != null) {
			req.setCachePolicy(cachePolicy);
		}
		// Set without a null check, so an unset type still reaches the request as 0.
		req.setType(type);

		return req;
	}

}
