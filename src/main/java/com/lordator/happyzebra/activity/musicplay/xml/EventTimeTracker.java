/*
 * Converts event times on the music timeline (milliseconds) into Handler delays, so events keep
 * their spacing across pause, resume and tempo changes. start() sets the music-time origin,
 * resume() stamps system uptime, updateTime() records each delivered event, and pause() moves
 * music time forward by the uptime spent since the last stamp. sendMessage() then schedules an
 * event at its music time minus that last active music time.
 */
package com.lordator.happyzebra.activity.musicplay.xml;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.lordator.happyzebra.activity.musicplay.xml.event.BaseEvent;

/**
 * EventTimeTrack类 用于跟踪暂停、恢复后继续发送消息时的时间，使计算准确 <br>
 * 算法:音乐时间线记录最后一次active的time，事件时间变化后通过updateTime/updateVelocity更新
 *
 */
public class EventTimeTracker {

	/*** 使用系统时间线的方式发送信息 */
	private static final int SEND_TYPE_TIME = 0;
	/*** 使用delay函数发送信息 */
	private static final int SEND_TYPE_DELAY = 1;

	/*** 音乐时间线状态下最后一次的active时间 */
	private long lastActiveTimeInMusicTimeline;
	/*** 系统时间线状态下最后一次的active时间 */
	private long lastActiveTimeInSystemTimeline;
	/*** 音乐在系统时间线上开始的时间 */
	private long musicStartOnSystemTimeline;
	/*** 发送数据的方式选择 */
	private int sendType = SEND_TYPE_DELAY;
	private BaseEvent lastEvent = null;
	/*** kala模式下的时间偏移量kalaTimeShiftCount */
	private int kalaTimeShiftCount = -1;
	/*** kala模式下即可开始弹奏的时间playTimekala */
	private int playTimekala = -1;
	private int dividedKalaMp3Time = 0;
	private int kalaWeakDurationMargin = 0;
	private float pastDuration = 0;

	private Boolean isKalaMode = false;

	/**
	 * In kala mode the origin starts at playTimekala minus kalaTimeShiftCount. For example, a
	 * shift of 500 and a play time of 2000 give 1500, or 1800 with a margin of 300 when
	 * pastDuration is non-zero.
	 */
	public void start() {
		//如果是kala模式
		if (isKalaMode) {
			//分段的Mp3时间不为0时，起点直接在0时刻
			if (dividedKalaMp3Time != 0) {
				lastActiveTimeInMusicTimeline = 0;
			} else if (pastDuration != 0) {
				lastActiveTimeInMusicTimeline = -kalaTimeShiftCount + playTimekala + kalaWeakDurationMargin;
			} else {
				lastActiveTimeInMusicTimeline = -kalaTimeShiftCount + playTimekala;
			}
		} else {
			lastActiveTimeInMusicTimeline = 0;
		}

		musicStartOnSystemTimeline = SystemClock.uptimeMillis();
	}

	public void kala(Boolean isKalaMode, int kalaTimeShiftCount, int playTimekala, int dividedKalaMp3Time,
			float pastDuration, int kalaWeakDurationMargin) {
		this.isKalaMode = isKalaMode;
		this.kalaTimeShiftCount = kalaTimeShiftCount;
		this.playTimekala = playTimekala;
		this.dividedKalaMp3Time = dividedKalaMp3Time;
		this.pastDuration = pastDuration;
		this.kalaWeakDurationMargin = kalaWeakDurationMargin;
	}

	/**
	 * resume a new event time track
	 */
	public void resume() {
		// This stamp is the base that pause() measures elapsed time from.
		lastActiveTimeInSystemTimeline = SystemClock.uptimeMillis();
		sendType = SEND_TYPE_DELAY;
	}

	public void pause() {
		// Example: resume at uptime 10000 and pause at 10300 adds 300, so after the next resume
		// later delays shrink by 300.
		long costTime = SystemClock.uptimeMillis() - lastActiveTimeInSystemTimeline;
		lastActiveTimeInMusicTimeline += costTime;
	}

	public void end() {
		lastActiveTimeInMusicTimeline = 0;
		musicStartOnSystemTimeline = SystemClock.uptimeMillis();
	}

	/**
	 * 以给定事件的时间更新最后活动时间
	 * 
	 * @param event
	 */
	public void updateTime(BaseEvent event) {
		lastEvent = event;
		// Both timelines are re-anchored, so the next delay counts from this event's time.
		lastActiveTimeInMusicTimeline = event.getTime();
		lastActiveTimeInSystemTimeline = SystemClock.uptimeMillis();
	}

	/**
	 * 速度变化后，将音乐时间线重置到最后一个事件的时间
	 */
	public void updateVelocity() {
		sendType = SEND_TYPE_DELAY;
		if (lastEvent != null) {
			// The last event's time becomes the anchor, so after a tempo change later delays are
			// measured from that event's time.
			lastActiveTimeInMusicTimeline = lastEvent.getTime();
		}
	}

	public long sendMessage(Handler handler, Message msg, BaseEvent event) {
		long delay = 0;
		if (sendType == SEND_TYPE_DELAY) {
			// Example: anchored at 2000, an event at 2500 gets a 500 ms delay. Handler treats a
			// negative delay as zero, but the raw value is returned.
			delay = event.getTime() - lastActiveTimeInMusicTimeline;
			handler.sendMessageDelayed(msg, delay);
		} else {
			// Absolute scheduling: musicStartOnSystemTimeline plus the event time, returning the
			// milliseconds still remaining.
			long time = musicStartOnSystemTimeline + event.getTime();
			handler.sendMessageAtTime(msg, time);
			delay = time - SystemClock.uptimeMillis();
		}
		return delay;
	}

	/***
	 * 获取最后活动音乐时间 for event
	 * @return
     */
	public long getLastActiveTimeOnMusicTimeline() {
		return lastActiveTimeInMusicTimeline;
	}
}
