/*
 * An ImageView that clips everything it draws to a rounded rectangle covering the whole view.
 * Changing the radius triggers a redraw. The path and rectangle are reused on every draw instead
 * of being allocated per frame.
 */
package com.lordator.happyzebra.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：按setRectAdius给出的半径裁剪四角
 */
public class RoundImageView extends ImageView {
	/**
	 * Corner radius in pixels. At the default of 0 the clip is a plain rectangle and changes
	 * nothing.
	 */
	private int mRectRadius = 0;
	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRectRadius(int rectRadius) {
		mRectRadius = rectRadius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The bounds are rebuilt on each draw, so a resized view is clipped to its current size.
		mRect.set(0, 0, getWidth(), getHeight());
		mClipPath.reset();
		mClipPath.addRoundRect(mRect, mRectRadius, mRectRadius, Path.Direction.CW);
		// Saving and restoring the canvas keeps the clip limited to the image's own drawing.
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
