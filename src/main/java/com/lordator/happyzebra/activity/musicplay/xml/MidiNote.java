package com.lordator.happyzebra.activity.musicplay.xml;

/**
 * One received MIDI note, stamped with uptime so that stale entries can be pruned.
 */
public class MidiNote {

	public int note;
	public int channel;
	public int velocity; // off velocity 0 else > 0
	public long time; // Note-on time in uptime milliseconds, not a duration
}
