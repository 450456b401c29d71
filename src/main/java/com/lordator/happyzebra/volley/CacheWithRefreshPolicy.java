/*
 * Caches a successful BaseEntity response so that it never expires but is always due for a
 * refresh; any other response gets its entry from CachePolicy.
 */
package com.lordator.happyzebra.volley;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.lordator.base.volley.CachePolicy;
import com.lordator.happyzebra.entity.BaseEntity;

public class CacheWithRefreshPolicy<T> extends CachePolicy<T> {

    @Override
    public Cache.Entry getCacheEntry(final NetworkResponse networkResponse, final T entity) {
        final Cache.Entry entry;

        if (entity == null || !(entity instanceof BaseEntity) || !((BaseEntity) entity).result) {
            entry = super.getCacheEntry(networkResponse, entity);
        } else {
            entry = new Cache.Entry();
            entry.data = networkResponse.data;
            entry.ttl = Long.MAX_VALUE;
            // A softTtl of 0 is always below the current time, so Volley's refreshNeeded() is
            // true: the cached data is delivered and then fetched again.
            entry.softTtl = 0;
            entry.responseHeaders = networkResponse.headers;
        }

        return entry;
    }
}
