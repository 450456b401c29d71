/*
 * Source of score data: it is set up from an Activity and a JSONObject. It then supplies the beat,
 * note and offset events, the countdown setup, page geometry, time signature and tempo, and takes
 * the staff, the start/end range and the velocity as settings.
 */
package com.lordator.happyzebra.activity.musicplay.xml;

import android.app.Activity;

import com.lordator.happyzebra.activity.musicplay.xml.event.BeatEvent;
import com.lordator.happyzebra.activity.musicplay.xml.event.NoteEvent;
import com.lordator.happyzebra.activity.musicplay.xml.event.OffsetEvent;

import java.util.List;

import org.json.JSONObject;

public interface IXmlDataProvider {
	void init(Activity activity, JSONObject jsonObject);

	List<PageSkipRect> getSkipRect();

	/**
	 * EventUtils' countdown builders remove the leading beats from any list passed to them.
	 */
	List<BeatEvent> getBeatEvents();

	List<NoteEvent> getNoteEvents();

	List<OffsetEvent> getOffsetEvents();

	ReadyBean getReadyBean();

	int getPageCount();

	int getPageHeight();

	int getPageWidth();

	int getBeats();

	int getBeatType();

	/***
	 * xml data 获取速度
	 */
	int getTempo();

	/**
	 * 获取节拍速度变化
	 * 
	 * @return
	 */
	float getBeatSpeedChange();

	/**
	 * 获取音符数量
	 * 
	 * @return
	 */
	int getNoteCount();

	void setStaff(String staff);

	/**
	 * 设置 start 和 end
	 * 
	 * @param start
	 * @param end
	 */
	void setStartAndEnd(int start, int end);

	void updateVelocity(int velocity);

	/**
	 * 获取每个音符对应的播放时间
	 * 
	 * @param noteIndex
	 *            音符索引
	 * @return 时间
	 */
	long getPlayNoteTime(int noteIndex);

}
