/*
 * A NoteEvent subclass whose time, page, cursor rectangle and note list getters return its own
 * fields instead of the superclass values. The class never assigns those fields, so an instance
 * reports 0, 0, null and null.
 */
package com.lordator.happyzebra.activity.musicplay.xml.test;

import android.graphics.Rect;

import com.lordator.happyzebra.activity.musicplay.xml.event.Note;
import com.lordator.happyzebra.activity.musicplay.xml.event.NoteEvent;
import com.lordator.happyzebra.xml.musicbean.PlayNoteData;

import java.util.ArrayList;

public class TestNoteEvent extends NoteEvent {

    private long time;
    private int page;
    private Rect cursorRect;
    private ArrayList<Note> notes;

    /**
     * The constructor only forwards the play data and line to NoteEvent. The overridden getters
     * below do not read anything derived from them.
     */
    public TestNoteEvent(PlayNoteData noteData, int line) {
        super(noteData, line);
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public int getPage() {
        return page;
    }

    @Override
    public Rect getCursorRect() {
        return cursorRect;
    }

    @Override
    public ArrayList<Note> getNotes() {
        return notes;
    }
}
