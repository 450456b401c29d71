/*
 * Downloads a URL's body to a fixed file path and reports that path, not the content, as the
 * response. parseNetworkResponse writes the bytes on Volley's worker thread and builds the cache
 * entry. The delivery overrides run BaseRequest's dialog and host handling before the success
 * listener is called, and after the error listener has run.
 */
package com.lordator.base.volley;

import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.lordator.base.volley.toolbox.AlwaysCachePolicy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DownloadRequset extends BaseRequest<String> {

	private static final String TAG = "DownloadRequset";

	private final Response.Listener<String> mListener;
	/**
	 * This field is declared here, so parseNetworkResponse reads it, preset to AlwaysCachePolicy,
	 * rather than the field that BaseRequest.setCachePolicy assigns.
	 */
	protected CachePolicy<String> cachePolicy = new AlwaysCachePolicy<String>();

	private final String mDownloadPath;

	public DownloadRequset(int method, String url, String downloadPath, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		Log.d(TAG, "DownloadRequset, url:" + url + ", downloadPath:" + downloadPath);

		mListener = listener;
		mDownloadPath = downloadPath;

		// 设置超时和重试
		DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(180 * 1000, 1, 1.0f);
		// The timeout starts at 180000 ms with one retry. The multiplier 1.0 grows it to 180000 +
		// 180000 × 1.0 = 360000 ms for the retry.
		setRetryPolicy(retryPolicy);
	}

	protected void deliverResponse(String response) {
		if (!isCanceled()) {
			// BaseRequest dismisses the dialog and notifies the host before the listener receives
			// the file path.
			super.deliverResponse(response);
			Log.d(TAG, "deliverResponse, response:" + response);
			if (mListener != null) {
				mListener.onResponse(response);
			}
		}
	}

	public void deliverError(VolleyError error) {
		if (!isCanceled()) {
			super.deliverError(error);

			Log.d(TAG, "deliverError, error:" + error.getMessage());
		}
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		Response<String> volleyResponse;
		byte[] data = response.data;
		if (data == null) {
			volleyResponse = Response.error(new VolleyError("DownloadRequset, parseNetworkResponse, response.data is null"));
		} else {
			// 写入文件
			File file = new File(mDownloadPath);
			FileOutputStream fileOutputStream = null;
			try {
				// The stream opens in overwrite mode, so any existing file at the path is replaced
				// by this body.
				fileOutputStream = new FileOutputStream(file);
				fileOutputStream.write(data);
				fileOutputStream.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				if (file.exists()) {
					// A partial file is deleted so that a failed download leaves nothing at the
					// path. The finally block still closes the stream before the error is
					// returned.
					file.delete();
				}
				return Response.error(new VolleyError(e));
			} catch (IOException e) {
				e.printStackTrace();
				if (file.exists()) {
					file.delete();
				}
				return Response.error(new VolleyError(e));
			} finally {
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			Cache.Entry cacheEntry;
			if (cachePolicy != null) {
				cacheEntry = cachePolicy.getCacheEntry(response, mDownloadPath);
				if (cacheEntry == null) {
					// A policy may return null, and then Volley's header-based entry is used
					// instead.
					cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
				}
			} else {
				cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
			}
			volleyResponse = Response.success(mDownloadPath, cacheEntry);
		}
		return volleyResponse;
	}

}
