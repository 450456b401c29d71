/*
 * Draws a horizontal seek bar as a reached bar, an oval thumb and an unreached bar, positioned
 * from progress and max. The constructor reads colours, heights, thumb size, max and progress from
 * styled attributes with defaults, then builds one Paint per colour. Every onDraw recomputes the
 * three rectangles from the view size, padding, thumb size and progress, and touch handling maps
 * the x position back to a progress value. A drag starts tracking and notifies the listener; each
 * move reports the new progress; up or cancel ends tracking. All appearance values plus max and
 * progress are saved to and restored from a Bundle.
 */
package com.lordator.base.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lordator.base.R;

public class SimpleSeekBar extends View {

	private static final String TAG = SimpleSeekBar.class.getSimpleName();

	private Paint reachedBarPaint;
	private Paint unreachedBarPaint;
	private Paint thumbNormalPaint;
	private Paint thumbHighLightPaint;
	/**
	 * setMax keeps maxProgress above 0, and setProgress keeps currentProgress within
	 * 0..maxProgress.
	 */
	private int maxProgress = 100;
	private int currentProgress = 0;

	private final int default_reached_color = Color.rgb(0x42, 0x91, 0xf1);
	private final int default_unreached_color = Color.rgb(0xcc, 0xcc, 0xcc);
	private final int default_thumb_normal_color = Color.rgb(0xff, 0xff, 0xff);
	private final int default_thumb_highlight_color = Color.rgb(0xff, 0xaa,
			0xaa);

	private RectF unreachedRectF = new RectF(0, 0, 0, 0);
	private RectF reachedRectF = new RectF(0, 0, 0, 0);
	private RectF thumbRectF = new RectF(0, 0, 0, 0);

	/**
	 * Recomputed on every draw by calculateDrawRectF; a bar is skipped when its rectangle has no
	 * positive width.
	 */
	private boolean drawUnreachedBar = true;
	private boolean drawReachedBar = true;
	/**
	 * Set by a touch down or by a move inside the thumb, and cleared on up or cancel; it picks the
	 * highlight paint for the thumb.
	 */
	private boolean isTracking = false;

	/**
	 * Field initializers run after the View super constructor returns, so getResources is usable
	 * inside dp2px here.
	 */
	private final float default_reached_bar_height = dp2px(1.5f);
	private final float default_unreached_bar_height = dp2px(1.5f);
	private final float default_thumb_size = dp2px(20f);

	private int reachedBarColor;
	private int unreachedBarColor;
	private int thumbNormalColor;
	private int thumbHighLightColor;
	private float reachedBarHeight;
	private float unreachedBarHeight;
	private float thumbSize;

	/**
	 * Bundle keys for onSaveInstanceState and onRestoreInstanceState; the two methods must use the
	 * same key for each value.
	 */
	private static final String INSTANCE_STATE = "saved_instance";
	private static final String INSTANCE_REACHED_BAR_HEIGHT = "reached_bar_height";
	private static final String INSTANCE_REACHED_BAR_COLOR = "reached_bar_color";
	private static final String INSTANCE_UNREACHED_BAR_HEIGHT = "unreached_bar_height";
	private static final String INSTANCE_UNREACHED_BAR_COLOR = "unreached_bar_color";
	private static final String INSTANCE_MAX = "max";
	private static final String INSTANCE_PROGRESS = "progress";
	private static final String INSTANCE_THUMB_SIZE = "thumb_size";
	private static final String INSTANCE_THUMB_NORMAL_COLOR = "thumb_mormal_color";
	private static final String INSTANCE_THUMB_HIGHLIGHT_COLOR = "thumb_highlight_color";

	public SimpleSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		final TypedArray attributes = context.getTheme()
				.obtainStyledAttributes(attrs, R.styleable.SimpleSeekBar,
						defStyle, 0);
		reachedBarColor = attributes.getColor(
				R.styleable.SimpleSeekBar_reached_bar_color,
				default_reached_color);
		unreachedBarColor = attributes.getColor(
				R.styleable.SimpleSeekBar_unreached_bar_color,
				default_unreached_color);
		thumbNormalColor = attributes.getColor(
				R.styleable.SimpleSeekBar_thumb_normal_color,
				default_thumb_normal_color);
		thumbHighLightColor = attributes.getColor(
				R.styleable.SimpleSeekBar_thumb_highlight_color,
				default_thumb_highlight_color);
		reachedBarHeight = attributes.getDimension(
				R.styleable.SimpleSeekBar_reached_bar_height,
				default_reached_bar_height);
		unreachedBarHeight = attributes.getDimension(
				R.styleable.SimpleSeekBar_unreached_bar_height,
				default_unreached_bar_height);
		thumbSize = attributes.getDimension(
				R.styleable.SimpleSeekBar_thumb_size, default_thumb_size);
		// Order matters: the attribute max is applied before progress is checked against it.
		setMax(attributes.getInt(R.styleable.SimpleSeekBar_max, 100));
		setProgress(attributes.getInt(R.styleable.SimpleSeekBar_progress, 0));

		attributes.recycle();
		// The Paints are built only after every colour is read; the colour setters dereference
		// these Paints.
		initializePainters();
	}

	public SimpleSeekBar(Context context) {
		this(context, null);
	}

	public SimpleSeekBar(Context context, AttributeSet attrs) {
		// Passes the simpleSeekBarStyle theme attribute as the default style, so a theme can style
		// every bar.
		this(context, attrs, R.attr.simpleSeekBarStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measure(widthMeasureSpec, true),
				measure(heightMeasureSpec, false));
	}

	/**
	 * EXACTLY uses the given size; otherwise the result is the suggested minimum plus padding.
	 * Under AT_MOST, the width takes the larger value and fills the offered space, while the
	 * height takes the smaller value. For example, with a 60px thumb, 10px of vertical padding and
	 * AT_MOST 400, the height is min(70, 400) = 70.
	 */
	private int measure(final int measureSpec, boolean isWidth) {
		int result = 0;
		final int mode = MeasureSpec.getMode(measureSpec);
		final int size = MeasureSpec.getSize(measureSpec);
		final int padding = isWidth ? getPaddingLeft() + getPaddingRight()
				: getPaddingTop() + getPaddingBottom();
		if (mode == MeasureSpec.EXACTLY) {
			result = size;
		} else {
			result = isWidth ? getSuggestedMinimumWidth()
					: getSuggestedMinimumHeight();
			result += padding;
			if (mode == MeasureSpec.AT_MOST) {
				if (isWidth) {
					result = Math.max(result, size);
				} else {
					result = Math.min(result, size);
				}
			}
		}
		return result;
	}

	@Override
	protected int getSuggestedMinimumHeight() {
		// Keeps the view at least as tall as the thumb diameter so the oval is not clipped
		// vertically.
		return Math.max(Math.round(thumbSize),
				super.getSuggestedMinimumHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The thumb is drawn between the two bars, and the unreached bar starts at the thumb's
		// right edge.
		calculateDrawRectF();

		if (drawReachedBar) {
			canvas.drawRect(reachedRectF, reachedBarPaint);
		}
		if (isTracking) {
			canvas.drawOval(thumbRectF, thumbHighLightPaint);
		} else {
			canvas.drawOval(thumbRectF, thumbNormalPaint);
		}
		if (drawUnreachedBar) {
			canvas.drawRect(unreachedRectF, unreachedBarPaint);
		}

	}

	private void initializePainters() {
		reachedBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		reachedBarPaint.setColor(reachedBarColor);
		unreachedBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		unreachedBarPaint.setColor(unreachedBarColor);
		thumbNormalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		thumbNormalPaint.setColor(thumbNormalColor);
		thumbHighLightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		thumbHighLightPaint.setColor(thumbHighLightColor);
	}

	/**
	 * The usable track is the width minus both paddings minus one thumb, and the reached bar ends
	 * at paddingLeft + usable * progress / max. For example, with width 500, no padding, a 60px
	 * thumb, max 100 and progress 50, the reached bar is 30..220, the thumb is 220..280 and the
	 * unreached bar is 280..470. At progress 0 the reached right edge is 0, which is below the
	 * left edge of 30, so that bar is skipped. At max the thumb is 440..500 and the unreached bar
	 * is skipped.
	 */
	private void calculateDrawRectF() {

		float normal_thumb_size = thumbSize;
		float thumb_size = isTracking ? thumbSize : thumbSize;

		reachedRectF.left = getPaddingLeft() + normal_thumb_size * 0.5f;// 设置绘制区域的左边界
		reachedRectF.top = getHeight() / 2.0f - reachedBarHeight / 2.0f;// 设置绘制区域的上边界
		reachedRectF.right = ((getWidth() - getPaddingLeft() - getPaddingRight() - normal_thumb_size)
				/ (getMax() * 1.0f) * getProgress() + getPaddingLeft());// 设置绘制区域的右边界
		reachedRectF.bottom = (getHeight() / 2.0f + reachedBarHeight / 2.0f);// 设置绘制区域的下边界
		if (reachedRectF.left >= reachedRectF.right) {
			drawReachedBar = false;
		} else {
			drawReachedBar = true;
		}
		thumbRectF.left = reachedRectF.right;// 设置绘制区域的左边界
		thumbRectF.top = getHeight() / 2.0f - thumb_size / 2.0f;// 设置绘制区域的上边界
		thumbRectF.right = thumbRectF.left + thumb_size;// 设置绘制区域的右边界
		thumbRectF.bottom = (getHeight() / 2.0f + thumb_size / 2.0f);// 设置绘制区域的下边界

		unreachedRectF.left = thumbRectF.right;// 设置绘制区域的左边界
		unreachedRectF.right = getWidth() - getPaddingRight() - normal_thumb_size * 0.5f;// 设置绘制区域的右边界
		unreachedRectF.top = getHeight() / 2.0f + (-unreachedBarHeight / 2.0f);// 设置绘制区域的上边界
		unreachedRectF.bottom = (getHeight() / 2.0f + unreachedBarHeight / 2.0f);// 设置绘制区域的下边界

		if (unreachedRectF.left >= unreachedRectF.right) {
			drawUnreachedBar = false;
		} else {
			drawUnreachedBar = true;
		}

	}

	public int getUnreachedBarColor() {
		return unreachedBarColor;
	}

	public int getReachedBarColor() {
		return reachedBarColor;
	}

	public int getProgress() {
		return currentProgress;
	}

	public int getMax() {
		return maxProgress;
	}

	public float getReachedBarHeight() {
		return reachedBarHeight;
	}

	public float getUnreachedBarHeight() {
		return unreachedBarHeight;
	}

	public int getThumbNormalColor() {
		return thumbNormalColor;
	}

	public int getThumbHighLightColor() {
		return thumbHighLightColor;
	}

	public float getThumbSize() {
		return thumbSize;
	}

	/**
	 * The colour setters update the Paint and redraw, while the height setters below only store
	 * the value, which the next draw picks up.
	 */
	public void setUnreachedBarColor(int barColor) {
		this.unreachedBarColor = barColor;
		unreachedBarPaint.setColor(unreachedBarColor);
		invalidate();
	}

	public void setReachedBarColor(int progressColor) {
		this.reachedBarColor = progressColor;
		reachedBarPaint.setColor(this.reachedBarColor);
		invalidate();
	}

	public void setReachedBarHeight(float height) {
		this.reachedBarHeight = height;
	}

	public void setUnreachedBarHeight(float height) {
		this.unreachedBarHeight = height;
	}

	/**
	 * Non-positive values are ignored, and a progress above the new max is lowered to it.
	 */
	public void setMax(int maxProgress) {
		if (maxProgress > 0) {
			this.maxProgress = maxProgress;
			this.currentProgress = Math.min(currentProgress, maxProgress);
			invalidate();
		}
	}

	/**
	 * Out-of-range values are ignored rather than clamped, and the check uses the current max, so
	 * a new max must be set before a larger progress. This method does not notify the listener.
	 */
	public void setProgress(int progress) {
		Log.d(TAG, "simpleseekbar trace --> setProgress : progress = "
				+ progress);
		if (progress <= getMax() && progress >= 0) {
			this.currentProgress = progress;
			invalidate();
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// The superclass state is nested under INSTANCE_STATE so it can be handed back to super on
		// restore.
		Bundle bundle = new Bundle();
		bundle.putParcelable(INSTANCE_STATE, super.onSaveInstanceState());
		bundle.putFloat(INSTANCE_REACHED_BAR_HEIGHT, getReachedBarHeight());
		bundle.putFloat(INSTANCE_UNREACHED_BAR_HEIGHT,
				getUnreachedBarHeight());
		bundle.putInt(INSTANCE_REACHED_BAR_COLOR, getReachedBarColor());
		bundle.putInt(INSTANCE_UNREACHED_BAR_COLOR, getUnreachedBarColor());
		bundle.putInt(INSTANCE_MAX, getMax());
		bundle.putInt(INSTANCE_PROGRESS, getProgress());
		bundle.putFloat(INSTANCE_THUMB_SIZE, getThumbSize());
		bundle.putInt(INSTANCE_THUMB_NORMAL_COLOR, getThumbNormalColor());
		bundle.putInt(INSTANCE_THUMB_HIGHLIGHT_COLOR, getThumbHighLightColor());
		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			reachedBarHeight = bundle.getFloat(INSTANCE_REACHED_BAR_HEIGHT);
			unreachedBarHeight = bundle.getFloat(INSTANCE_UNREACHED_BAR_HEIGHT);
			reachedBarColor = bundle.getInt(INSTANCE_REACHED_BAR_COLOR);
			unreachedBarColor = bundle.getInt(INSTANCE_UNREACHED_BAR_COLOR);
			// setMax runs before setProgress so the saved progress passes the range check against
			// the saved max.
			setMax(bundle.getInt(INSTANCE_MAX));
			setProgress(bundle.getInt(INSTANCE_PROGRESS));
			thumbSize = bundle.getFloat(INSTANCE_THUMB_SIZE);
			thumbNormalColor = bundle.getInt(INSTANCE_THUMB_NORMAL_COLOR);
			thumbHighLightColor = bundle
					.getInt(INSTANCE_THUMB_HIGHLIGHT_COLOR);
			// Rebuilt because the colour fields were assigned directly, and the existing Paints
			// still hold the old colours.
			initializePainters();
			super.onRestoreInstanceState(bundle
					.getParcelable(INSTANCE_STATE));
			return;
		}
		// Any state that is not a Bundle goes straight to the superclass.
		super.onRestoreInstanceState(state);
	}

	public float dp2px(float dpVal) {
		float scale = getResources().getDisplayMetrics().density;
		// Adds 0.5 for rounding in case the value is truncated, but the float is returned as is;
		// for example, 20dp at density 2.0 gives 40.5.
		return dpVal * scale + 0.5f;
	}

	public float sp2px(float spVal) {
		// scaledDensity also includes the user's font-size setting, unlike density.
		float scale = getResources().getDisplayMetrics().scaledDensity;
		return spVal * scale;
	}

	/**
	 * A single listener, which may be null; each notify method checks for that.
	 */
	private OnSeekBarChangeListener listener;

	public void setOnProgressBarListener(OnSeekBarChangeListener listener) {
		this.listener = listener;
	}

	private void notifyStartTracking() {
		if (listener != null) {
			listener.onStartTrackingTouch(this);
		}
	}

	private void notifyEndTracking() {
		if (listener != null) {
			listener.onStopTrackingTouch(this);
		}
	}

	private void notifyProgressChanged(boolean fromUser) {
		if (listener != null) {
			listener.onProgressChanged(this, getProgress(), fromUser);
		}
	}

	private boolean isTouchInThumb(float t_x, float t_y) {
		// Uses strict bounds, so a touch exactly on the thumb's edge does not count as inside.
		return thumbRectF.left < t_x && thumbRectF.right > t_x
				&& thumbRectF.top < t_y && thumbRectF.bottom > t_y;
	}

	private int getTouchProgress(float t_x) {
		Log.d(TAG, "simpleseekbar trace --> getTouchProgress : width = "
				+ getWidth() + ", pleft = " + getPaddingLeft() + ", pright = "
				+ getPaddingRight() + ", thumbSize = " + thumbSize + ", t_x = "
				+ t_x);
		// Inverse of the reached-bar formula. For example, x = 250 with width 500 and thumb 60
		// gives 100 * 220 / 440 = 50. The result is truncated; points past either track end give
		// 0 or max.
		return Math.max(0, Math.min(maxProgress, (int) (maxProgress * (t_x - getPaddingLeft() - 0.5f * thumbSize)
				/ (getWidth() - getPaddingLeft() - getPaddingRight() - thumbSize))));

	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar returns false so the events go elsewhere; an enabled bar consumes every
		// event and redraws after each one.
		if (isEnabled()) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Tracking starts and the start callback fires even when the touch lands outside
				// the thumb, so a later move still drags. The progress only jumps on down when the
				// touch is inside the thumb.
				if (!isTracking) {
					isTracking = true;
					notifyStartTracking();
					if (isTouchInThumb(event.getX(), event.getY())) {
						setProgress(getTouchProgress(event.getX()));
						notifyProgressChanged(true);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Once tracking, any horizontal position moves the progress, held between 0 and max.
				if (isTracking) {
					setProgress(getTouchProgress(event.getX()));
					notifyProgressChanged(true);
				} else {
					// Tracking can also start mid-gesture when a move enters the thumb; in that
					// path no start callback is sent.
					if (isTouchInThumb(event.getX(), event.getY())) {
						isTracking = true;
						setProgress(getTouchProgress(event.getX()));
						notifyProgressChanged(true);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Cancel and up both end tracking, and the stop callback is sent only if tracking
				// was active.
				if (isTracking) {
					isTracking = false;
					notifyEndTracking();
				}
				break;
			}
			invalidate();
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Progress changes from touch always report fromUser as true. Start and stop bracket a drag,
	 * except when tracking begins through a move into the thumb.
	 */
	public interface OnSeekBarChangeListener {

		void onProgressChanged(SimpleSeekBar progressBar, int progress,
				boolean fromUser);

		void onStartTrackingTouch(SimpleSeekBar progressBar);

		void onStopTrackingTouch(SimpleSeekBar progressBar);
	}
}
