/*
 * Turns one play-note record into the list of Notes sounding at that moment. Each Note goes on
 * channel 0 and carries the record's tempo. The event reports the record's time scaled by the
 * current speed, and its page and cursor rect come straight from the record.
 */
package com.lordator.happyzebra.activity.musicplay.xml.event;

import android.graphics.Rect;

import com.lordator.happyzebra.xml.musicbean.Constant;
import com.lordator.happyzebra.xml.musicbean.NoteData;
import com.lordator.happyzebra.xml.musicbean.PlayNoteData;

import java.util.ArrayList;

public class NoteEvent implements BaseEvent {
    private ArrayList<Note> notes;
    /**
     * Null until setBeat attaches one.
     */
    private Note beat;
    public PlayNoteData playNoteData;
    private int tempo;
    private boolean isLastEvent = false;

    public NoteEvent(PlayNoteData playNoteData, int tempo) {
        this.playNoteData = playNoteData;
        this.tempo = tempo;
        notes = new ArrayList<Note>();
        for (NoteData noteData : playNoteData.noteDatas) {
            Note note = new Note();
            note.isCanBeJudeg = noteData.isCanBeJudeg;
            note.channel = 0;
            note.rect = noteData.rect;
            note.originDuration = noteData.playDuration;
            note.tempo = tempo;
            // A missing key becomes note 0. A key that is not an integer makes parseInt throw
            // NumberFormatException, which stops construction.
            if(noteData.key!=null){
            	note.note = Integer.parseInt(noteData.key);
            }else{
            	note.note = 0;
            }
            note.integralFlag = noteData.integralFlag;
            note.noteStartTimeInAll = noteData.noteStartTimeInAll;
            note.staff = noteData.staff;
            notes.add(note);
        }
    }

    public int getPage() {
        return playNoteData.page;
    }

    public Rect getCursorRect() {
        return playNoteData.cursorRect;
    }

    public ArrayList<Note> getNotes() {
        return notes;
    }

    /**
     * Replaces the list outright, so later getNotes callers see the new list, not the one built
     * here.
     */
    public void setNotes(ArrayList<Note> notesToAdd) {
        notes = notesToAdd;
    }

    public void setBeat(Note note) {
        beat = note;
    }

    public Note getBeat() {
        return beat;
    }

    @Override
    public long getTime() {
        // With tempo 90, oldPlayTime 1500 reads as 1500 at speed 90 and as 750 at speed 180.
        return playNoteData.oldPlayTime * tempo / Constant.beatSpeedValue;
    }

    public boolean isLastEvent() {
        return isLastEvent;
    }

    public void setLastEvent(boolean isLastEvent) {
        this.isLastEvent = isLastEvent;
    }
}
