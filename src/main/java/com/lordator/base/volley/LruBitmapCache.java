/*
 * Serves as Volley ImageLoader's memory cache, keyed by URL.
 */
package com.lordator.base.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache of bitmaps sized to hold about three screens of ARGB_8888 pixels.
 */
public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	public LruBitmapCache(Context context) {
		super(getCacheSize(context));
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Bytes per row times rows, so entries are measured in bytes, the same unit as the limit
		// from getCacheSize.
		return value.getRowBytes() * value.getHeight();
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}

	private static int getCacheSize(Context context) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Four bytes per ARGB_8888 pixel, times three screens. A 1080 by 1920 display gives 1080 ×
		// 1920 × 4 × 3 = 24,883,200 bytes.
		return displayMetrics.widthPixels * displayMetrics.heightPixels * 4 * 3;
	}
}
