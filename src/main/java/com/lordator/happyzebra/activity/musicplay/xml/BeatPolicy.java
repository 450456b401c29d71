package com.lordator.happyzebra.activity.musicplay.xml;

import com.lordator.happyzebra.activity.musicplay.xml.event.Note;

/**
 * Describes a repeated beat: the note to play, how many times, and the gap between repeats.
 */
public interface BeatPolicy {

	Note getNote();
	/**
	 * 
	 * @Title: getCount
	 * @Description: 数量
	 * @return
	 *
	 */
	int getCount();
	/**
	 * 
	 * @Title: getPeriod
	 * @Description: 间隔时间
	 * @return
	 *
	 */
	long getPeriod();
}
