/*
 * Holds one beat marker's position on the score (x, y, size, rect), its staff, measure and page,
 * and its play timing; toString prints timing, geometry and key but not staff, measure or page.
 */
package com.lordator.happyzebra.xml.musicbean;

import android.graphics.RectF;

public class BeatData {
    //曲谱坐标
    public int x;
    public int y;
    public int width;
    public int height;
    public RectF rect;
    public String key;
    public String staff;
    public int measureNumber;
    public int page;
    public long playTime;
    public long playDuration;
    public int noteStartTimeInAll;


    @Override
    public String toString() {
        return "playTime = " + playTime + " width = " + width + " height = " + height + " x = " + x + " y = " + y + " key = " + key + " playDuration = " + playDuration + " noteStartTimeInAll = " + noteStartTimeInAll;
    }
}
