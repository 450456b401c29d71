package com.lordator.base.volley;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A multipart/form-data request: MultiPartStack sends the string fields and files, and the JSON
 * answer is parsed into clazz with Gson.
 */
public class MultiPartStringRequest<T> extends BaseRequest<T> implements MultiPartRequest {

	private final Gson gson = new Gson();
	private final Class<T> clazz;
	private final Response.Listener<T> listener;
	private final Map<String, String> stringUploads = new LinkedHashMap<String, String>();
	private final Map<String, File> fileUploads = new LinkedHashMap<String, File>();

	public MultiPartStringRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.clazz = clazz;
		this.listener = listener;
	}

	public MultiPartStringRequest<T> addUploadString(String name, String value) {
		addStringUpload(name, value);
		return this;
	}

	public MultiPartStringRequest<T> addUploadFile(String name, File file) {
		addFileUpload(name, file);
		return this;
	}

	@Override
	public void addStringUpload(String name, String value) {
		stringUploads.put(name, value);
	}

	@Override
	public void addFileUpload(String name, File value) {
		fileUploads.put(name, value);
	}

	@Override
	public Map<String, String> getStringUploads() {
		return stringUploads;
	}

	@Override
	public Map<String, File> getFileUploads() {
		return fileUploads;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			T data = gson.fromJson(json, clazz);
			Cache.Entry cacheEntry = cachePolicy != null ? cachePolicy.getCacheEntry(response, data) : null;
			return Response.success(data, cacheEntry != null ? cacheEntry : HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		if (!isCanceled()) {
			super.deliverResponse(response);
			if (listener != null) {
				listener.onResponse(response);
			}
		}
	}
}
