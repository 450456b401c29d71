/*
 * Marks where the cursor stands for a note event, firing TIME_PRE_AT_LEAST before that event.
 */
package com.lordator.happyzebra.activity.musicplay.xml.event;

import android.graphics.Rect;

import java.util.ArrayList;

public class CursorEvent implements BaseEvent {
	private static final long TIME_PRE_AT_LEAST = 1;
	private NoteEvent event;
	public boolean hasLeft = false;
	public boolean hasRight = false;

	/**
	 * Staff "1" sets hasRight and staff "2" sets hasLeft. A chord on both staves sets both flags,
	 * and other staff values set neither.
	 */
	public CursorEvent(NoteEvent preEvent, NoteEvent event) {
		this.event = event;
		ArrayList<Note> notes = event.getNotes();
		for (Note note : notes) {
			if ("1".equals(note.staff)) {
				hasRight = true;
			} else if ("2".equals(note.staff)) {
				hasLeft = true;
			}
		}
	}

	public int getPage() {
		return event.getPage();
	}

	@Override
	public long getTime() {
		return event.getTime() - TIME_PRE_AT_LEAST;
	}

	public Rect getCursorRect() {
		return event.getCursorRect();
	}
}
