/*
 * Shows a keypad popup for typing a start and an end range of up to three digits each, drawn over
 * a background image laid out in fixed design units of 205x287. setViewScale sizes the view and
 * its two edit fields for the screen. Each finger lift is mapped back to design units and matched
 * against hard-coded key regions. Digits and delete go to whichever field is selected. Confirm and
 * clear-all report the range to the activity, so setActivity and setViewScale must both run before
 * the user can tap.
 */
package com.lordator.happyzebra.activity.musicplay.toolbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lordator.base.util.ToastUtils;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.activity.musicplay.MusicMeasureChooseActivity;

public class MusicMeasureChooseView extends View{
	
	/**
	 * Design size in unscaled units; every hit-test region below is laid out in this space.
	 */
	private int mOriginalWidth = 205;
	private int mOriginalHeight = 287;
	private int mOriginalBottomPointX = 53;
	
	private float mScale;
	
	private RectF mStartRangeEditRect;
	private RectF mEndRangeEditRect;
	/**
	 * Holds one of the two edit rectangles, compared by identity; it picks which text the keypad
	 * edits and where the border is drawn, and stays null until setViewScale runs.
	 */
	private RectF mSelectedEditRect;
	
	private MusicMeasureChooseActivity mActivity;
	
	private String mStartRangeEditText = "";
	private String mEndRangeEditText = "";

	public MusicMeasureChooseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundResource(R.drawable.bg_measure_choose_popup);
		setClickable(true);
	}
	
	public void setActivity(MusicMeasureChooseActivity activity) {
		mActivity = activity;
	}
	
	/**
	 * Needs existing layout params and sets the scale that every later conversion divides or
	 * multiplies by. Example: scale 1.5 gives width 307 and height 430 after truncation, and a
	 * start field from (12, 13) to (117, 78) in view pixels.
	 */
	public void setViewScale(float scale) {
		mScale = scale;
		int w = (int) (mOriginalWidth * scale);
		int h = (int) (mOriginalHeight * scale);
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		layoutParams.width = w;
		layoutParams.height = h;
		
		int startLeft = (int) (8 * scale);
		int startTop = (int) (9 * scale);
		int startRight = (int) (78 * scale);
		int startBottom = (int) (52 * scale);
		mStartRangeEditRect = new RectF(startLeft, startTop, startRight, startBottom);
		
		int endLeft = (int) (126 * scale);
		int endTop = (int) (9 * scale);
		int endRight = (int) (196 * scale);
		int endBottom = (int) (52 * scale);
		mEndRangeEditRect = new RectF(endLeft, endTop, endRight, endBottom);
		mSelectedEditRect = mStartRangeEditRect;
	}
	
	public int getViewWidth() {
		return (int) (mOriginalWidth * mScale);
	}
	
	public int getViewHeight() {
		return (int) (mOriginalHeight * mScale);
	}
	
	public int getViewBottomPointX() {
		return (int) (mOriginalBottomPointX * mScale);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			// Only ACTION_UP is handled, mapped to design units first; the event still goes to
			// View, so normal click handling keeps running.
			onActionUp(getScaledPoint(x), getScaledPoint(y));
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Regions are tested in order and the first match returns, so where columns share x 57 to 71
	 * the first column wins. Example at scale 2: a tap at (30, 180) maps to (15, 90), giving 1. A
	 * tap outside every region does nothing.
	 */
	private void onActionUp(int x, int y) {
		if ((x >= 8 && x <= 71)) {
			if (y >= 71 && y <= 113) {
				onNumberButtonClicked("1");
				return;
			}
			if (y >= 120 && y <= 162) {
				onNumberButtonClicked("4");
				return;
			}
			if (y >= 168 && y <= 210) {
				onNumberButtonClicked("7");
				return;
			}
			if (y >= 217 && y <= 259) {
				onNumberButtonClicked("0");
				return;
			}
		}
		if ((x >= 57 && x <= 99)) {
			if (y >= 71 && y <= 113) {
				onNumberButtonClicked("2");
				return;
			}
			if (y >= 120 && y <= 162) {
				onNumberButtonClicked("5");
				return;
			}
			if (y >= 168 && y <= 210) {
				onNumberButtonClicked("8");
				return;
			}
		}
		if ((x >= 105 && x <= 147)) {
			if (y >= 71 && y <= 113) {
				onNumberButtonClicked("3");
				return;
			}
			if (y >= 120 && y <= 162) {
				onNumberButtonClicked("6");
				return;
			}
			if (y >= 168 && y <= 210) {
				onNumberButtonClicked("9");
				return;
			}
		}
		if ((x >= 57 && x <= 147)) {
			if (y >= 217 && y <= 259) {
				onConfirmButtonClicked();
				return;
			}
		}
		if ((x >= 154 && x <= 196)) {
			if (y >= 71 && y <= 113) {
				onDeleteButtonClicked();
				return;
			}
			// The whole right column below the delete key, y 120 to 259, clears both fields.
			if (y >= 120 && y <= 259) {
				onDeleteAllButtonClicked();
				return;
			}
		}
		if (x >= 8 && x <= 78 && y >= 9 && y <= 52) {
			onStartRangeEditClicked();
			return;
		}
		if (x >= 126 && x <= 196 && y >= 9 && y <= 52) {
			onEndRangeEditClicked();
			return;
		}
	}
	
	/**
	 * Appends only while the selected field has fewer than three characters, so a field never
	 * exceeds 999 and parsing it cannot overflow.
	 */
	private void onNumberButtonClicked(String number) {
		if (mSelectedEditRect == mStartRangeEditRect) {
			if (mStartRangeEditText.length() < 3) {
				mStartRangeEditText += number;
			}
		} else {
			if (mEndRangeEditText.length() < 3) {
				mEndRangeEditText += number;
			}
		}
		invalidate();
	}
	
	private void onDeleteButtonClicked() {
		if (mSelectedEditRect == mStartRangeEditRect) {
			if (mStartRangeEditText.length() > 0) {
				mStartRangeEditText = mStartRangeEditText.substring(0, mStartRangeEditText.length() - 1);
			}
		} else {
			if (mEndRangeEditText.length() > 0) {
				mEndRangeEditText = mEndRangeEditText.substring(0, mEndRangeEditText.length() - 1);
			}
		}
		invalidate();
	}
	
	/**
	 * Empties both fields, selects the start field again and reports (0, 0) to the activity.
	 */
	private void onDeleteAllButtonClicked() {
		mStartRangeEditText = "";
		mEndRangeEditText = "";
		mSelectedEditRect = mStartRangeEditRect;
		mActivity.onRangeConfirmed(0, 0);
	}
	
	/**
	 * An empty field counts as 0, and parsing drops leading zeros, so 007 becomes 7. The order
	 * check is skipped when the end is 0: start 12 with end 5 shows a toast and reports nothing,
	 * while start 12 with an empty end reports (12, 0).
	 */
	private void onConfirmButtonClicked() {
		invalidate();
		int startRange = 0;
		int endRange = 0;
		if (mStartRangeEditText.length() > 0) {
			startRange = Integer.parseInt(mStartRangeEditText);
		}
		if (mEndRangeEditText.length() > 0) {
			endRange = Integer.parseInt(mEndRangeEditText);
		}
		
		if (endRange > 0 && (startRange > endRange)) {
			ToastUtils.toast(getContext(), "起始范围不能大于结束范围");
		} else {
			mActivity.onRangeConfirmed(startRange, endRange);
		}
	}
	
	private void onStartRangeEditClicked() {
		mSelectedEditRect = mStartRangeEditRect;
		invalidate();
	}
	
	private void onEndRangeEditClicked() {
		mSelectedEditRect = mEndRangeEditRect;
		invalidate();
	}
	
	/**
	 * Divides by the scale and truncates: 45 at scale 2 gives 22.
	 */
	private int getScaledPoint(int point) {
		return (int) (point / mScale);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Nothing is drawn until setViewScale has created the edit rectangles.
		if (mSelectedEditRect != null) {
			drawSelectedRangeBorder(canvas);
			drawRangeEditText(canvas, mStartRangeEditRect, mStartRangeEditText);
			drawRangeEditText(canvas, mEndRangeEditRect, mEndRangeEditText);
		}
	}
	
	private void drawSelectedRangeBorder(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The 5-pixel stroke is centred on the rectangle's edge, so half of it falls inside the
		// field.
		paint.setStrokeWidth(5);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.RED);
		canvas.drawRect(mSelectedEditRect, paint);
	}
	
	private void drawRangeEditText(Canvas canvas, RectF editRect, String text) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		// Text height is 70% of the selected field's height; both fields share top and bottom, so
		// the size is the same whichever is selected.
		paint.setTextSize((int)((mSelectedEditRect.bottom - mSelectedEditRect.top) * 0.7));
		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		// Centres the font's top-to-bottom extent vertically; fontMetrics.top is negative, so
		// subtracting it moves the baseline down.
		int baseline = (int) (editRect.top + (editRect.bottom - editRect.top - fontMetrics.bottom + fontMetrics.top) / 2.0f - fontMetrics.top);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(text, editRect.centerX(), baseline, paint);
	}

}
