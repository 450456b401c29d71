/*
 * Pairs a beat event with the ready-screen data. It takes its time from the beat and exposes the
 * cursor rect, the countdown rect and a number to show.
 */
package com.lordator.happyzebra.activity.musicplay.xml.event;

import android.graphics.Rect;
import android.graphics.RectF;

import com.lordator.happyzebra.activity.musicplay.xml.ReadyBean;

public class CountdownEvent implements BaseEvent {
	private ReadyBean readyBean;
	private BeatEvent beatEvent;
	/**
	 * Starts false, and only setLastCountdown changes it.
	 */
	private boolean isLastCountdown = false;
	private int text;

	public CountdownEvent(ReadyBean readyBean,BeatEvent beatEvent,int text){
		this.readyBean = readyBean;
		this.beatEvent = beatEvent;
		this.text = text;
	}
	@Override
	public long getTime() {
		return beatEvent.getTime();
	}
	
	public String getText(){
		// A count of 0 shows as no text, and any other count shows as its digits, so 3 becomes
		// "3".
		return text==0?"":String.valueOf(text);
	}
	
	public BeatEvent getBeatEvent(){
		return beatEvent;
	}
	public Rect getCursorRect(){
		return readyBean.cursorRect;
	}
	public RectF getCountDownRect(){
		return readyBean.countdownRect;
	}
	public boolean isLastCountdown() {
		return isLastCountdown;
	}
	public void setLastCountdown(boolean isLastCountdown){
		this.isLastCountdown = isLastCountdown;
	}
	
}
