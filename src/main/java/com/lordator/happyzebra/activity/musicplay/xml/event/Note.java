/*
 * Holds one playable note, either a score note on channel 0 or a beat note on channel 1. It passes
 * its playback fields across processes as a Parcelable. Its duration is derived on demand from
 * originDuration, the captured tempo and the current Constant.beatSpeedValue.
 */
package com.lordator.happyzebra.activity.musicplay.xml.event;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.lordator.happyzebra.xml.musicbean.Constant;

public class Note implements Parcelable{
	private static final int DEFAULT_VELOCITY = 80;
	/**
	 * Package-private, so NoteEvent and BeatEvent in this package set it directly; it stays zero
	 * until they do.
	 */
	int tempo;
	public int channel;
	public int note;
	public int velocity = DEFAULT_VELOCITY;
	public boolean shouldPlayback = true;
	public String voice;
	public RectF rect;
	public String staff;
	/**
	 * Filled only when the Note is read from a Parcel, where it carries the sender's getDuration
	 * value.
	 */
	public long remoteDuration;
	public boolean isCanBeJudeg;
	public static final int INTEGRAL_FLAG_NORMAL = 0;
	public static final int INTEGRAL_FLAG_REPEAT_INVALID = 1;
	public static final int INTEGRAL_FLAG_REPEAT_VALID = 2;
	public int integralFlag = INTEGRAL_FLAG_NORMAL;

	public long originDuration;
	public int noteStartTimeInAll = 0;

	/**
	 * The read order must match writeToParcel exactly. Only these fields travel; rect, staff,
	 * tempo and originDuration arrive unset.
	 */
	private Note(Parcel source) {
		channel = source.readInt();
		note = source.readInt();
		noteStartTimeInAll = source.readInt();
		velocity = source.readInt();
		shouldPlayback = source.readInt() == 1;
		remoteDuration = source.readLong();
	}

	public Note() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel desc, int flags) {
		desc.writeInt(channel);
		desc.writeInt(note);
		desc.writeInt(noteStartTimeInAll);
		desc.writeInt(velocity);
		desc.writeInt(shouldPlayback ? 1 : 0);
		// Sends the scaled duration as it is at write time, so a later speed change does not reach
		// the receiving side.
		desc.writeLong(getDuration());
	}

	/**
	 * Beat notes on channel 1 play half the scaled length but never less than 20. With tempo 120
	 * and speed 120, originDuration 500 gives 500 on channel 0 and 250 on channel 1, and
	 * originDuration 30 gives 20 on channel 1.
	 */
	public long getDuration() {
		return channel == 1 ? Math.max(20, originDuration * tempo
				/ Constant.beatSpeedValue / 2) : originDuration * tempo
				/ Constant.beatSpeedValue;
	}

	public long getRemoteDuration() {
		return remoteDuration;
	}

	public static final Creator<Note> CREATOR = new Creator<Note>() {

		@Override
		public Note createFromParcel(Parcel source) {
			return new Note(source);
		}

		@Override
		public Note[] newArray(int size) {
			return new Note[size];
		}
	};
}
