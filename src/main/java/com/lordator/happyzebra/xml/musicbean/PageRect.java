/*
 * Groups the float rectangles that belong to one page number.
 */
package com.lordator.happyzebra.xml.musicbean;

import android.graphics.RectF;

import java.util.List;

public class PageRect {
	public int page;
	public List<RectF> rectList;
}
