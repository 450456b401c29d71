/*
 * Builds a GsonRequest that parses its response into the given class, collecting parameters,
 * headers, listeners and UI options through chained calls. In build, parameters are placed
 * according to the method. For GET they are URL-encoded into the query string, for POST they are
 * handed over with setParams, and for other methods this code does not send them. Each optional
 * setting is copied to the request only when it was set, except type, which always is.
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
import com.lordator.base.volley.GsonRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * GsonRequest的创建器
 * 
 */
public class GsonRequestBuilder<T> {

	/**
	 * Appears only in the exception message; the encoding actually used is encodeParameters.
	 */
	private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

	/** Default charset for JSON request. */
	private String encodeParameters = "UTF-8";

	/**
	 * A HashMap, so repeated names keep the last value and the query order is not the order of
	 * addParam calls.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();
	private HashMap<String, String> headers = new HashMap<String, String>();

	private String url;
	private Response.Listener<T> listener;
	private Response.ErrorListener errorListener;
	private Class<T> clazz;

	private int method = Method.GET;

	private Object tag;
	private Context context;
	private Fragment fragment;
	private Activity activity;

	private CachePolicy<T> cachePolicy;

	private int type;

	private boolean isDialogShowImmediately;

	private boolean isDialogAutoClose;

	private Dialog dialog;

	/**
	 * Private so instances come only from create, which fixes the URL and the target class.
	 */
	private GsonRequestBuilder(String url, Class<T> clazz) {
		this.url = url;
		this.clazz = clazz;
	}

	public static <T> GsonRequestBuilder<T> create(String url, Class<T> clazz) {
		return new GsonRequestBuilder<T>(url, clazz);
	}

	public GsonRequestBuilder<T> attach(Activity activity) {
		this.activity = activity;
		return this;
	}

	/**
	 * Context, Activity and Fragment are separate fields; build attaches every one that was set.
	 */
	public GsonRequestBuilder<T> attach(Context context) {
		this.context = context;
		return this;
	}

	public GsonRequestBuilder<T> attach(Fragment fragment) {
		this.fragment = fragment;
		return this;
	}

	/**
	 * Adding the same name twice keeps only the last value. A null value is sent empty.
	 */
	public GsonRequestBuilder<T> addParam(String name, String value) {
		params.put(name, value == null ? "" : value);
		return this;
	}

	/**
	 * Stored as its decimal string, e.g. 42 becomes "42".
	 */
	public GsonRequestBuilder<T> addParam(String name, int value) {
		params.put(name, String.valueOf(value));
		return this;
	}

	/**
	 * Headers go to the request constructor whatever the method; the same name twice keeps the
	 * last value.
	 */
	public GsonRequestBuilder<T> addHeader(String name, String value) {
		headers.put(name, value);
		return this;
	}

	public GsonRequestBuilder<T> method(int method) {
		this.method = method;
		return this;
	}

	public GsonRequestBuilder<T> response(Response.Listener<T> listener) {
		this.listener = listener;
		return this;
	}

	public GsonRequestBuilder<T> error(Response.ErrorListener errorListener) {
		this.errorListener = errorListener;
		return this;
	}

	public GsonRequestBuilder<T> tag(String tag) {
		this.tag = tag;
		return this;
	}

	public GsonRequestBuilder<T> type(int type) {
		this.type = type;
		return this;
	}

	public GsonRequestBuilder<T> dialog(Context context) {
		return dialog(context, true);
	}

	public GsonRequestBuilder<T> dialog(Context context, boolean isAutoClose) {
		return dialog(context, isAutoClose, false);
	}

	public GsonRequestBuilder<T> dialog(Context context, boolean isAutoClose, boolean isShowImmediately) {
		return dialog(new ProgressDialog(context), isAutoClose, isShowImmediately);
	}

	public GsonRequestBuilder<T> dialog(Dialog dialog) {
		return dialog(dialog, true);
	}

	public GsonRequestBuilder<T> dialog(Dialog dialog, boolean isAutoClose) {
		return dialog(dialog, isAutoClose, false);
	}

	public GsonRequestBuilder<T> dialog(Dialog dialog, boolean isAutoClose, boolean isShowImmediately) {
		this.dialog = dialog;
		this.isDialogAutoClose = isAutoClose;
		this.isDialogShowImmediately = isShowImmediately;
		return this;
	}

	public GsonRequestBuilder<T> cache(CachePolicy<T> cachePolicy) {
		this.cachePolicy = cachePolicy;
		return this;
	}

	public GsonRequest<T> build() {
		// GET 请求把参数拼接到 url 上
		if (method == Method.GET && params != null && params.size() != 0) {
			try {
				StringBuilder sb = new StringBuilder(url);
				sb.append(url.contains("?") ? "&" : "?");
				String key, value;
				for (Map.Entry<String, String> entry : params.entrySet()) {
					key = URLEncoder.encode(entry.getKey(), encodeParameters);
					value = URLEncoder.encode(entry.getValue(), encodeParameters);
					sb.append(key);
					sb.append("=");
					sb.append(value);
					sb.append("&");
				}
				// Drops the & left after the last pair; the map is non-empty here, so there is
				// always one.
				sb.deleteCharAt(sb.length() - 1);

				// Overwrites the url field, so calling build again on the same builder appends the
				// parameters a second time.
				url = sb.toString();
			} catch (UnsupportedEncodingException uee) {
				// Wraps the checked exception so build declares none.
				throw new RuntimeException("Encoding not supported: " + DEFAULT_PARAMS_ENCODING, uee);
			}
		}

		// 创建Request.
		GsonRequest<T> req = new GsonRequest<T>(method, url, clazz, headers, listener, errorListener);

		// POST 请求通过 setParams 传递参数
		if (method == Method.POST && params != null && params.size() != 0) {
			// For POST the URL stays unchanged and the parameters travel with the request itself.
			req.setParams(params);
		}
		if (activity != null) {
			req.attach(activity);
		}
		if (fragment != null) {
			req.attach(fragment);
		}
		if (context != null) {
			req.attach(context);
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
		// Always set, as 0 when type was never called.
		req.setType(type);

		return req;
	}

}
