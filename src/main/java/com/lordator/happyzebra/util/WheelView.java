/*
 * setItems builds one fixed-height TextView per item plus offset blank rows on each side;
 * onMeasure sizes the view to 2*offset+1 rows, onScrollChanged turns the scroll position into
 * selectedIndex, and onTouchEvent snaps to that index.
 */
package com.lordator.happyzebra.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直滚动的一列文字，中间一行为选中项。上下各留 offset 个空行，使首项和末项也能滚到中间。
 * 滚动中选中项一变就通知监听者；手指抬起后停在最近的一行上。
 */
public class WheelView extends ScrollView {

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private final LinearLayout views;
	private final int itemHeight;
	private List<String> items = new ArrayList<String>();
	private int offset = 1;
	private int selectedIndex = 0;
	private OnWheelViewListener listener;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		// 40 dp in pixels, rounded: at density 3 it is (int) 120.5 = 120.
		itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density + 0.5f);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
	}

	public void setOffset(int offset) {
		this.offset = offset;
		setItems(items);
	}

	public void setItems(List<String> list) {
		items = new ArrayList<String>(list);
		views.removeAllViews();
		// e.g. offset 1 and three items give five rows: blank, the three items, blank.
		for (int i = -offset; i < items.size() + offset; i++) {
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(20);
			tv.setText(i >= 0 && i < items.size() ? items.get(i) : "");
			views.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		}
		refreshColors();
		requestLayout();
	}

	/** Scrolls the item at this index to the middle row (once the wheel has been laid out). */
	public void setSelection(final int position) {
		selectedIndex = position;
		refreshColors();
		post(new Runnable() {
			@Override
			public void run() {
				// Item k sits offset rows below the top, so scrolling by k rows puts it in the
				// middle row; the resulting onScrollChanged finds the index already equal to
				// selectedIndex and does not notify.
				scrollTo(0, position * itemHeight);
			}
		});
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is forced to 2*offset+1 rows, e.g. 3 rows = 360 px at 120 px a row, so exactly
		// offset rows show above and below the middle.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Rounds to the nearest row and clamps to the item range: with 120 px rows, t = 100 gives
		// (100+60)/120 = 1.
		int index = Math.max(0, Math.min(items.size() - 1, (t + itemHeight / 2) / itemHeight));
		if (index != selectedIndex && !items.isEmpty()) {
			selectedIndex = index;
			refreshColors();
			if (listener != null) {
				listener.onSelected(index, items.get(index));
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			smoothScrollTo(0, selectedIndex * itemHeight);
		}
		return handled;
	}

	private void refreshColors() {
		// Child i shows item i - offset, so the highlighted child is selectedIndex + offset.
		for (int i = 0; i < views.getChildCount(); i++) {
			((TextView) views.getChildAt(i)).setTextColor(i == selectedIndex + offset ? Color.parseColor("#FF0288CE") : Color.parseColor("#FFBBBBBB"));
		}
	}
}
