/*
 * Caches a successful BaseEntity response with both ttl and softTtl at Long.MAX_VALUE, so Volley
 * never expires or refreshes it; other responses use CachePolicy's entry.
 */
package com.lordator.happyzebra.volley;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.lordator.base.volley.CachePolicy;
import com.lordator.happyzebra.entity.BaseEntity;

public class ResultCachePolicy<T> extends CachePolicy<T> {

    @Override
    public Cache.Entry getCacheEntry(final NetworkResponse networkResponse, final T entity) {
        final Cache.Entry entry;

        // An entity counts as successful only when it is a non-null BaseEntity whose result is
        // true.
        if (entity == null || !(entity instanceof BaseEntity) || !((BaseEntity) entity).result) {
            entry = super.getCacheEntry(networkResponse, entity);
        } else {
            entry = new Cache.Entry();
            entry.data = networkResponse.data;
            entry.ttl = Long.MAX_VALUE;
            entry.softTtl = Long.MAX_VALUE;
            entry.responseHeaders = networkResponse.headers;
        }

        return entry;
    }
}
