/*
 * Shows a single child view scaled to fit inside this layout's padded area while keeping the
 * child's aspect ratio. onMeasure lets the child measure at its natural size. onLayout places it
 * at the top-left padding corner and stores the smaller of the width and height fit ratios in
 * mChildScale. A global layout listener registered at construction copies that stored scale onto
 * the child, pivoting at its top-left corner, on the first layout pass and then removes itself.
 */
package com.lordator.base.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class ScalingLayout extends ViewGroup {

	private static final String TAG = "ScalingLayout";

	public ScalingLayout(Context context) {
		super(context);
		init(context);
	}

	public ScalingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ScalingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Starts at 1 and is overwritten by each onLayout with the fit factor; the one-shot layout
	 * listener and getChildScale read it.
	 */
	private float mChildScale;

	private void init(Context context) {
		mChildScale = 1f;
		// Apply the computed scale to the child once the first layout pass is done
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
					@Override
					public void onGlobalLayout() {
						// removeOnGlobalLayoutListener exists only from Jelly Bean (API 16), so
						// older releases use the earlier method name; removing first is what makes
						// this callback run a single time.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} else {
							getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
						View child = getChildAt(0);
						if (child != null) {
							// A pivot of 0,0 makes the scale grow or shrink toward the top-left
							// corner, where onLayout put the child, so it stays anchored at the
							// padding origin.
							child.setPivotX(0);
							child.setPivotY(0);
							child.setScaleX(mChildScale);
							child.setScaleY(mChildScale);
						}
					}
				});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int count = getChildCount();
		Log.i("------", "ScalingLayout");
		// More than one child is rejected in both onMeasure and onLayout.
		if (count > 1) {
			throw new IllegalArgumentException(
					"ScalingLayout must have only one child!");
		}
		if (count == 0) {
			return;
		}
		View child = getChildAt(0);
		// The child keeps its own size; onLayout scales it to fit.
		int natural = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		measureChild(child, natural, natural);
	}

	public float getChildScale() {
		return mChildScale;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		if (count > 1) {
			throw new IllegalArgumentException(
					"ScalingLayout must have only one child!");
		}
		if (count != 0) {
			View child = getChildAt(0);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();

			int leftBound = getPaddingLeft();
			int rightBound = r - l - getPaddingRight();
			int topBound = getPaddingTop();
			int bottomBound = b - t - getPaddingBottom();
			int spacingWidth = rightBound - leftBound;
			int spacingHeight = bottomBound - topBound;

			// The smaller ratio fits both directions; for example, a 300x200 space and a 600x200
			// child give min(0.5, 1.0) = 0.5.
			float scale = Math.min((float) spacingWidth / width,
					(float) spacingHeight / height);

			Log.i(TAG, "childWidth:" + width);
			Log.i(TAG, "childHeight:" + height);
			Log.i(TAG, "leftBound:" + leftBound);
			Log.i(TAG, "rightBound:" + rightBound);
			Log.i(TAG, "topBound:" + topBound);
			Log.i(TAG, "spacingWidth:" + spacingWidth);
			Log.i(TAG, "spacingHeight:" + spacingHeight);
			Log.i(TAG, "scale:" + scale);

			Log.i(TAG, "l:" + l);
			Log.i(TAG, "t:" + t);
			Log.i(TAG, "r:" + r);
			Log.i(TAG, "b:" + b);

			// The child is laid out at its unscaled measured size; only the scale makes it
			// visually fit.
			child.layout(leftBound, topBound, leftBound + width, topBound + height);
			mChildScale = scale;
		}
	}
}
