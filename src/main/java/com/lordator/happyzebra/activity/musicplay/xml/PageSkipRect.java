package com.lordator.happyzebra.activity.musicplay.xml;

import android.graphics.RectF;

import java.util.List;

/***
 * 乐谱页跳转Rect
 *
 */
public class PageSkipRect {

	/***
	 * 页码
	 */
	public int page;
	/***
	 * 需要跳转的矩形区域(list)
	 */
	public List<RectF> rectList;

}
