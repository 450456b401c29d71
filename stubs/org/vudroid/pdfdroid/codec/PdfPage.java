// Stand-in for the VuDroid PDF codec: a page of the size its MediaBox gives, rendered as a plain
// white page (drawing the page's content needs the native renderer, which is not here).
package org.vudroid.pdfdroid.codec;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

public class PdfPage {

	private final int width;
	private final int height;

	PdfPage(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * pageSliceBounds is ignored here, unlike VuDroid, which renders only that slice of the page.
	 */
	public Bitmap renderBitmap(int width, int height, RectF pageSliceBounds) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		return bitmap;
	}

	public void recycle() {
	}
}
