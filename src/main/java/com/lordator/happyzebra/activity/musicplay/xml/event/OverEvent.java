/*
 * Marks a point DURATION_TIME after the wrapped event ends.
 */
package com.lordator.happyzebra.activity.musicplay.xml.event;

import com.lordator.happyzebra.activity.musicplay.xml.EventUtils;

public class OverEvent implements BaseEvent {
	private static final int DURATION_TIME = 2000;

	private BaseEvent event;

	public OverEvent(BaseEvent event) {
		this.event = event;
	}

	@Override
	public long getTime() {
		// A beat at time 1000 with originDuration 500 gives 3500. Note events get their end from
		// EventUtils, and any other event adds 2000 to its own time.
		return event instanceof NoteEvent ? EventUtils
				.getNoteEventOverTime((NoteEvent) event) + DURATION_TIME
				: event instanceof BeatEvent ? event.getTime()
						+ ((BeatEvent) event).getNote().originDuration
						+ DURATION_TIME : event.getTime() + DURATION_TIME;
	}
}
