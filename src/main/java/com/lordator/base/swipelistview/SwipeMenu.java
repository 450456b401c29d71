package com.lordator.base.swipelistview;

import android.content.Context;

/**
 * The menu that a SwipeMenuCreator fills for one list item.
 */
public class SwipeMenu {
	private final Context mContext;

	public SwipeMenu(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}
}
