/*
 * Default cache rule: builds the Volley cache entry from the response headers alone and ignores
 * the parsed value.
 */
package com.lordator.base.volley;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

public class CachePolicy<T> {

	public Cache.Entry getCacheEntry(NetworkResponse response, T parsed) {
		return HttpHeaderParser.parseCacheHeaders(response);
	}

}
