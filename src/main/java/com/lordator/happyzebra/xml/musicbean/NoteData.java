/*
 * Holds one drawn note for playback: its position and rect on a page, its key, staff and voice,
 * its measure, its offsets and its timing. playTime and playDuration sit beside oldPlayTime,
 * oldPlayDuration and playTimeOld, which hold a second set of timing values.
 */
package com.lordator.happyzebra.xml.musicbean;

import android.graphics.RectF;

public class NoteData {
    public int integralFlag = 0;
    //曲谱坐标
    public int x;
    public int y;
    public int width;
    public int height;
    public RectF rect;
    public String key;
    public String staff;
    public String voice;
    public int measureNumber;
    public int page;
    public String noteOffset;
    public String lastOffset;

    public String dfX;
    public String dfXxf;

    public boolean isCanBeJudeg;
    public long playTime;
    public long playDuration;

    public long oldPlayTime;
    public long oldPlayDuration;

    public int noteStartTimeInAll;

    public float playTimeOld;

    /**
     * The output covers timing, size, position and key but leaves out staff, voice, page, offsets
     * and the old timing fields.
     */
    @Override
    public String toString() {
        return "playTime = " + playTime + " width = " + width + " height = " + height + " x = " + x + " y = " + y + " key = " + key + " playDuration = " + playDuration + " noteStartTimeInAll = " + noteStartTimeInAll;
    }
}
