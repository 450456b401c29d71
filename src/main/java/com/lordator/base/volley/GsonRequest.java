package com.lordator.base.volley;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Parses the response body into clazz with Gson. The listener gets the object after BaseRequest's
 * screen callback has run.
 */
public class GsonRequest<T> extends BaseRequest<T> {

	private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";
	/**
	 * Resolves to "application/x-www-form-urlencoded; charset=UTF-8", the form getBody() sends.
	 */
	private static final String DEFAULT_CONTENT_TYPE = String.format("application/x-www-form-urlencoded; charset=%s", DEFAULT_PARAMS_ENCODING);

	private String mUrl;
	private final Gson gson = new Gson();
	private final Class<T> clazz;
	private final Map<String, String> headers;
	private final Response.Listener<T> listener;

	private String debugJson; // 调试用，设置本地json用于解析

	private HashMap<String, String> params;

	/**
	 * Make a request and return a parsed object from JSON.
	 * 
	 * @param url
	 *            URL of the request to make
	 * @param clazz
	 *            Relevant class object, for Gson's reflection
	 * @param headers
	 *            Map of request headers
	 */
	public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		// Unlike the GET constructors, this one keeps Volley's default retry policy.
		super(method, url, errorListener);
		mUrl = url;
		Log.d("MoHeVolley", "url:" + url);

		this.clazz = clazz;
		this.headers = headers;
		this.listener = listener;
	}

	/**
	 * Make a GET request and return a parsed object from JSON.
	 * 
	 * @param url
	 *            URL of the request to make
	 * @param clazz
	 *            Relevant class object, for Gson's reflection
	 * @param headers
	 *            Map of request headers
	 */
	public GsonRequest(String url, Class<T> clazz, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		mUrl = url;
		this.clazz = clazz;
		this.headers = headers;
		this.listener = listener;

		// 设置超时和重试
		DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(60 * 1000, 1, 1.0f);
		// 60 s timeout, one retry and multiplier 1.0, so the retry waits 60000 + 60000 × 1.0 =
		// 120000 ms.
		setRetryPolicy(retryPolicy);
	}

	/**
	 * Make a GET request and return a parsed object from JSON.
	 * 
	 * @param url
	 *            URL of the request to make
	 * @param clazz
	 *            Relevant class object, for Gson's reflection
	 */
	public GsonRequest(String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		this(url, clazz, null, listener, errorListener);
		mUrl = url;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A null header map becomes a new empty map on every call.
		Map<String, String> headers = this.headers;
		if (headers == null) {
			headers = new HashMap<String, String>();
		}
		return headers;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
			// Volley encodes getParams() with getParamsEncoding(). With no params set, the request
			// has no body.
			return super.getBody();
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}

	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}

	@Override
	protected String getParamsEncoding() {
		return DEFAULT_PARAMS_ENCODING;
	}

	@Override
	public String getBodyContentType() {
		return DEFAULT_CONTENT_TYPE;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		// Only encoding errors and JSON syntax errors are turned into ParseError below.
		try {
			// The charset is taken from the Content-Type header.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			Log.d("MoHeVolley", "json:" + json);

			// For these two endpoints the body can hold two JSON objects back to back, and
			// everything after the first "}{" is kept. For example, {"a":{"b":1}}{"ret":0} becomes
			// {"ret":0}; a single object is kept whole.
			if ((mUrl.contains("app=class&act=join_class_apply")
					|| mUrl.contains("api.php?app=class&act=teacher_assign_task"))
					&& json.contains("ret") && json.contains("}{")) {
				json = json.substring(json.indexOf("}{") + 1, json.length());
				Log.d("MoHeVolley", "返回值有两段，截取后：" + json);
			}

			// 设置了本地json时，用它代替服务器返回值解析
			if (!TextUtils.isEmpty(debugJson)) {
				Log.d("MoHeVolley", "dubug json:" + json);

				// Debug data skips the cache policy and uses header caching only.
				T debugData = gson.fromJson(debugJson, clazz);
				return Response.success(debugData, HttpHeaderParser.parseCacheHeaders(response));
			}

			// An empty body parses to null, which is still delivered as a success.
			T data = gson.fromJson(json, clazz);
			Cache.Entry cacheEntry;
			if (cachePolicy != null) {
				cacheEntry = cachePolicy.getCacheEntry(response, data);
				if (cacheEntry == null) {
					cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
				}
			} else {
				cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
			}
			return Response.success(data, cacheEntry);

		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// Exceptions from the listener are printed and swallowed.
		try {
			if (!isCanceled()) {
				super.deliverResponse(response);
				if (listener != null) {
					listener.onResponse(response);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void deliverError(VolleyError error) {
		try {
			if (!isCanceled()) {
				// With debug JSON set, any network error becomes a success carrying the debug
				// data, and the error listener is not called.
				if (!TextUtils.isEmpty(debugJson)) {
					Log.d("MoHeVolley", "debug json:" + debugJson);
					T debugData = gson.fromJson(debugJson, clazz);
					deliverResponse(debugData);
				} else {
					super.deliverError(error);
					
					if (error instanceof ServerError) {
						Log.d("MoHeVolley", "deliverError, statusCode:" + error.networkResponse.statusCode);
					} else {
						Log.d("MoHeVolley", "deliverError, error:" + error.getClass().getSimpleName());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setDebugJson(String debugJson) {
		this.debugJson = debugJson;
	}

	public interface BaseListener {
		void onResponse(Object obj, boolean isScanData);
	}

}
