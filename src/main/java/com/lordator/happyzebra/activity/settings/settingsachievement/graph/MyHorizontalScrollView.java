/*
 * Adds no behaviour to HorizontalScrollView; its two constructors let it be built in code or
 * inflated from a layout file.
 */
package com.lordator.happyzebra.activity.settings.settingsachievement.graph;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 学习曲线的横向滚动容器：曲线比屏幕宽时可左右拖动
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
