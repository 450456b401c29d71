/*
 * Keeps the raw response bytes and headers as the cache entry, whatever T parsed to. Both expiry
 * times sit at Long.MAX_VALUE, beyond any clock reading.
 */
package com.lordator.base.volley.toolbox;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.lordator.base.volley.CachePolicy;

/**
 * Whatever was parsed, the cache entry never expires and is never refreshed.
 */
public class AlwaysCachePolicy<T> extends CachePolicy<T> {

	@Override
	public Cache.Entry getCacheEntry(NetworkResponse response, T parsed) {
		Cache.Entry entry = new Cache.Entry();
		entry.data = response.data;
		entry.ttl = Long.MAX_VALUE;
		entry.softTtl = Long.MAX_VALUE;
		entry.responseHeaders = response.headers;
		return entry;
	}
}
