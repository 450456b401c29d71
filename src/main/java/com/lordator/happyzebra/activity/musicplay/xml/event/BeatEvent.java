/*
 * Wraps one beat record with the tempo captured at build time. It builds a channel 1 Note whose
 * pitch is parsed from the record's key, and its time is scaled by that tempo over the current
 * speed.
 */
package com.lordator.happyzebra.activity.musicplay.xml.event;

import com.lordator.happyzebra.xml.musicbean.Constant;
import com.lordator.happyzebra.xml.musicbean.PlayBeatNoteData;

public class BeatEvent implements BaseEvent {
	public PlayBeatNoteData playBeatNoteData;
	private int tempo;
	public Note note;

	public BeatEvent(PlayBeatNoteData playBeatNoteData, int tempo) {
		this.playBeatNoteData = playBeatNoteData;
		this.tempo = tempo;
		note = new Note();
		note.channel = 1;
		note.note = Integer.parseInt(playBeatNoteData.beatData.key);
		note.originDuration = playBeatNoteData.beatData.playDuration;
		note.tempo = tempo;
	}

	public long getTime() {
		return playBeatNoteData.oldPlayTime * tempo / Constant.beatSpeedValue;
	}

	public Note getNote() {
		return note;
	}
}
