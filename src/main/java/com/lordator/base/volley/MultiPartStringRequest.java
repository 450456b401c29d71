/*
 * Collects named string fields and files in insertion order for MultiPartStack to send, and hands
 * the reply to GsonRequest for parsing into clazz. The builder-style methods and the interface
 * methods write to the same two maps, and the getters return those live maps, not copies.
 */
package com.lordator.base.volley;

import com.android.volley.Response;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A multipart/form-data request: MultiPartStack sends the string fields and files, and the JSON
 * answer is parsed into clazz as GsonRequest does.
 */
public class MultiPartStringRequest<T> extends GsonRequest<T> implements MultiPartRequest {

	/**
	 * LinkedHashMap keeps parts in the order they were added. Adding a name again replaces its
	 * value but keeps its first position.
	 */
	private final Map<String, String> stringUploads = new LinkedHashMap<String, String>();
	private final Map<String, File> fileUploads = new LinkedHashMap<String, File>();

	public MultiPartStringRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, clazz, null, listener, errorListener);
	}

	/**
	 * Chaining form of addStringUpload. addUploadFile does the same for addFileUpload.
	 */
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
}
