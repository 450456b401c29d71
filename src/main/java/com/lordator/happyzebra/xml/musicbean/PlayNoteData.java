/*
 * Groups a list of NoteData with a page, current and older play times, and a cursor Rect.
 */
package com.lordator.happyzebra.xml.musicbean;

import android.graphics.Rect;

import java.util.List;

public class PlayNoteData {
    public int page;
    public long playTime;
    public long oldPlayTime;
    public List<NoteData> noteDatas;

    public Rect cursorRect;
}
