/*
 * Holds a countdown time together with an int cursor Rect and a float countdown RectF.
 */
package com.lordator.happyzebra.xml.musicbean;

import android.graphics.Rect;
import android.graphics.RectF;

public class CountdownBean {
    public int countdownTime;
    public Rect cursorRect;
    public RectF countdownRect;
}
