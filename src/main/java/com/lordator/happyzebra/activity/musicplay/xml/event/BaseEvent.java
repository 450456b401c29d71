/*
 * Common contract: each event reports the time at which it occurs.
 */
package com.lordator.happyzebra.activity.musicplay.xml.event;

public interface BaseEvent {
	public long getTime();
}
