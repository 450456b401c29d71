/*
 * Loading is tied to layout: setPdfBitmap records the page and tries a request, requestBitmap
 * gives up while the view has no size, and onSizeChanged tries again once it does. isRequested and
 * container keep one request per page, and cancelRequest resets both so the next page can ask
 * again.
 */
package com.lordator.happyzebra.activity.musicplay.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lordator.happyzebra.xml.musicbean.Constant;

/**
 * One score page. It keeps the score page's proportions (Constant.width by Constant.height), so
 * the marks drawn over it in score coordinates line up, and asks the PdfLoader for the page once
 * it knows its own size.
 */
public class PdfView extends ImageView {

	public interface OnBitmapListener {
		void onError(PdfView view);

		void onBitmap(PdfView view, Bitmap bitmap);
	}

	private OnBitmapListener onBitmapListener;
	private PdfLoader loader;
	private String fileName;
	private int pageNum;
	private String cacheKeyBasedText;
	/**
	 * Set from the request until cancelRequest, so a later size change does not ask again for the
	 * same page.
	 */
	private boolean isRequested;
	/**
	 * Handle of the pending request; null when none was made or the loader answered nothing.
	 */
	private PdfLoader.BitmapContainer container;

	public PdfView(Context context) {
		super(context);
	}

	public PdfView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnBitmapListener(OnBitmapListener listener) {
		onBitmapListener = listener;
	}

	/**
	 * Shows the given page. A request still pending for the page shown before is cancelled.
	 */
	public void setPdfBitmap(String fileName, int pageNum, String cacheKeyBasedText, PdfLoader loader) {
		cancelRequest();
		// Clears the previous page so it is not shown while the new one loads.
		setImageBitmap(null);
		this.fileName = fileName;
		this.pageNum = pageNum;
		this.cacheKeyBasedText = cacheKeyBasedText;
		this.loader = loader;
		requestBitmap();
	}

	public void cancelRequest() {
		if (container != null) {
			container.cancelRequest();
			container = null;
		}
		isRequested = false;
	}

	private void requestBitmap() {
		// Before the first layout the size is 0, so the call waits for onSizeChanged instead of
		// asking for a 0-pixel bitmap.
		if (loader == null || isRequested || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		isRequested = true;
		container = loader.get(fileName, pageNum, getWidth(), getHeight(), cacheKeyBasedText,
				new PdfLoader.BitmapListener() {
					@Override
					public void onBitmap(Bitmap response, boolean isImmediate) {
						setImageBitmap(response);
						if (onBitmapListener != null) {
							onBitmapListener.onBitmap(PdfView.this, response);
						}
					}

					@Override
					public void onError() {
						if (onBitmapListener != null) {
							onBitmapListener.onError(PdfView.this);
						}
					}
				});
		// The loader answers nothing when the document cannot be opened.
		if (container == null && onBitmapListener != null) {
			onBitmapListener.onError(this);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height follows the width and ignores the height spec; multiplying before dividing
		// keeps integer precision.
		setMeasuredDimension(width, width * Constant.height / Constant.width);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		requestBitmap();
	}
}
