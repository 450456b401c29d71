/*
 * Schedules a vertical scroll of dy on a given page, at the record's time scaled by the build-time
 * tempo over the current speed.
 */
package com.lordator.happyzebra.activity.musicplay.xml.event;

import com.lordator.happyzebra.xml.musicbean.Constant;
import com.lordator.happyzebra.xml.musicbean.OffsetData;

public class OffsetEvent implements BaseEvent {
	public OffsetData offsetData;
	private int tempo;

	public OffsetEvent(OffsetData offsetData, int tempo) {
		this.tempo = tempo;
		this.offsetData = offsetData;
	}

	public float getOffsetY() {
		return offsetData.dy;
	}

	public int getPage() {
		return offsetData.page;
	}

	public long getTime() {
		return offsetData.oldTime * tempo / Constant.beatSpeedValue;
	}
}
