/*
 * A bare View with only the layout constructor; it draws nothing of its own.
 */
package com.lordator.happyzebra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 欢迎页的页码指示点
 */
public class FlowIndicator extends View {

	public FlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
