/*
 * Countdown setup: countdownTime is how many leading beats EventUtils turns into countdown events.
 */
package com.lordator.happyzebra.activity.musicplay.xml;

import android.graphics.Rect;
import android.graphics.RectF;

public class ReadyBean {

	public int countdownTime;
	public RectF countdownRect;
	public Rect cursorRect;
	public long interval;
}
