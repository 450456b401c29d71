/*
 * Groups several events under one time, taken from the first event added. Adding a ComplexEvent
 * copies its members instead of nesting it, so the list holds only plain events.
 */
package com.lordator.happyzebra.activity.musicplay.xml.event;

import java.util.ArrayList;
import java.util.List;

public class ComplexEvent implements BaseEvent {
	private List<BaseEvent> events = new ArrayList<BaseEvent>(2);

	public ComplexEvent(BaseEvent event) {
		if (event instanceof ComplexEvent) {
			events.addAll(((ComplexEvent) event).getEvents());
		} else {
			events.add(event);
		}
	}

	public long getTime() {
		return events.get(0).getTime();
	}

	public void addEvent(BaseEvent event) {
		if (event instanceof ComplexEvent) {
			events.addAll(((ComplexEvent) event).getEvents());
		} else {
			events.add(event);
		}
	}

	public List<BaseEvent> getEvents() {
		return events;
	}
}
