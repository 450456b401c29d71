/*
 * setData swaps in the items, recomputes mPoints for the current height and requests a layout,
 * because the width grows with the item count. onSizeChanged recomputes mPoints once the height is
 * known. onDraw walks mPoints and mItems by the same index, so both must change together.
 */
package com.lordator.happyzebra.activity.settings.settingsachievement.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * 学习曲线：每个StudyGraphItem一个点，横向等距排列，纵轴0..10，底部一行写日期。
 * 点多时比父控件宽，放在MyHorizontalScrollView里横向滚动。
 */
public class StudyGraphView extends View {
	private static final float MAX_VALUE = 10f;
	private final float mStep, mPad, mLabelHeight;
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mGridPaint = new Paint();
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Held as given, not copied; changing it without calling setData leaves mPoints out of step.
	 */
	private ArrayList<StudyGraphItem> mItems = new ArrayList<StudyGraphItem>();
	private final ArrayList<PointF> mPoints = new ArrayList<PointF>();

	public StudyGraphView(Context context) {
		this(context, null);
	}

	public StudyGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mStep = 48 * density;
		mPad = 24 * density;
		mLabelHeight = 20 * density;
		mLinePaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
		mLinePaint.setStrokeWidth(2 * density);
		mGridPaint.setColor(Color.LTGRAY);
		mTextPaint.setColor(Color.DKGRAY);
		mTextPaint.setTextSize(10 * density);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(ArrayList<StudyGraphItem> items) {
		mItems = items == null ? new ArrayList<StudyGraphItem>() : items;
		// Before the first layout the height is 0 and every point lands at y 0; onSizeChanged
		// recomputes them.
		computePoints(getHeight());
		requestLayout();
		invalidate();
	}

	/** 各点在本控件里的坐标，与setData的顺序一致 */
	public ArrayList<PointF> getPoints() {
		return mPoints;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// At density 2, five items want 2 * 48 + 96 * 4 = 480 px; an empty list wants just the two
		// margins.
		int wanted = (int) (2 * mPad + mStep * Math.max(0, mItems.size() - 1));
		int width = Math.max(wanted, MeasureSpec.getSize(widthMeasureSpec));
		// An exact width wins even when the points need more.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		setMeasuredDimension(width, getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		computePoints(h);
	}

	private void computePoints(int height) {
		mPoints.clear();
		float graphHeight = Math.max(0, height - mLabelHeight);
		for (int i = 0; i < mItems.size(); i++) {
			// Out-of-range values are clamped: 12 is drawn at the top and -1 on the bottom line.
			float value = Math.max(0, Math.min(MAX_VALUE, mItems.get(i).value));
			// y runs downward: with a 200 px graph area, value 7.5 lands at 200 * (1 - 0.75) = 50.
			mPoints.add(new PointF(mPad + mStep * i, graphHeight * (1 - value / MAX_VALUE)));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float graphHeight = getHeight() - mLabelHeight;
		// Eleven lines, one per whole value from 0 to 10.
		for (int row = 0; row <= MAX_VALUE; row++) {
			float y = graphHeight * row / MAX_VALUE;
			canvas.drawLine(0, y, getWidth(), y, mGridPaint);
		}
		for (int i = 0; i < mPoints.size(); i++) {
			PointF p = mPoints.get(i);
			if (i > 0) {
				PointF prev = mPoints.get(i - 1);
				canvas.drawLine(prev.x, prev.y, p.x, p.y, mLinePaint);
			}
			canvas.drawCircle(p.x, p.y, mLinePaint.getStrokeWidth() * 2, mLinePaint);
			String date = mItems.get(i).date;
			if (date != null) {
				// The baseline is lifted by the descent so the text's lower strokes stay inside
				// the view.
				canvas.drawText(date, p.x, getHeight() - mTextPaint.descent(), mTextPaint);
			}
		}
	}
}
