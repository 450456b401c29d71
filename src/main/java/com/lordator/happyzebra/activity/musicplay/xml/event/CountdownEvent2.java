/*
 * Countdown tick that borrows its time from a beat event and cycles that beat's pitch on each
 * tick.
 */
package com.lordator.happyzebra.activity.musicplay.xml.event;

import com.lordator.happyzebra.activity.musicplay.xml.ReadyBean;

public class CountdownEvent2 implements BaseEvent{
	
	private ReadyBean readyBean;
	private BeatEvent beatEvent;
	private int index;

	public CountdownEvent2(ReadyBean readyBean,BeatEvent beatEvent){
		this.readyBean = readyBean;
		this.beatEvent = beatEvent;
	}
	@Override
	public long getTime() {
		return beatEvent.getTime();
	}
	
	public long getDuration(){
		return getTime();
	}
	
	public BeatEvent getBeatEvent(){
		return beatEvent;
	}
	
	public int getIndex(){
		return index;
	}

	/**
	 * Rewrites the pitch of the beat's own Note, so every holder of that Note sees it. With
	 * countdownTime 4, calls give 80, 60, 60, 60; index then resets to 0 and the next call gives
	 * 80.
	 */
	public void updateNote() {
		if(index==0){
			beatEvent.getNote().note = 80;
			index++;
		}else{
			beatEvent.getNote().note = 60;
			index++;
		}
		if(index==readyBean.countdownTime) index = 0;
	}
}
