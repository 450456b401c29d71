/*
 * Turns a parsed score into the timed event lists the player reads. The constructor creates the
 * parser; init then runs the parser's own init and builds offset, note and beat events in that
 * order. Each event wraps one parsed record with the tempo read at build time. The other methods
 * pass score data through, or write playback settings into the static Constant fields that every
 * event reads when it computes its time.
 */
package com.lordator.happyzebra.activity.musicplay.xml;

import android.app.Activity;
import android.util.Log;

import com.lordator.happyzebra.activity.musicplay.xml.event.BeatEvent;
import com.lordator.happyzebra.activity.musicplay.xml.event.NoteEvent;
import com.lordator.happyzebra.activity.musicplay.xml.event.OffsetEvent;
import com.lordator.happyzebra.xml.MusicXml;
import com.lordator.happyzebra.xml.MusicXmlImpl;
import com.lordator.happyzebra.xml.musicbean.Constant;
import com.lordator.happyzebra.xml.musicbean.OffsetData;
import com.lordator.happyzebra.xml.musicbean.PageRect;
import com.lordator.happyzebra.xml.musicbean.PlayBeatNoteData;
import com.lordator.happyzebra.xml.musicbean.PlayNoteData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SimpleXmlDataProvider implements IXmlDataProvider {
	/**
	 * Static, so each new provider replaces the parser that every existing provider also reads.
	 */
	private static MusicXml musicXml = null;
	private List<BeatEvent> beatEvents;
	private List<NoteEvent> noteEvents;
	private List<OffsetEvent> offsetEvents;
	private List<OffsetData> offsetDatas;
	private List<PlayNoteData> playNoteDatas;
	private List<PlayBeatNoteData> playBeatNoteDatas;
	/**
	 * Copied from Constant when the provider is built, so later changes to Constant.width or
	 * height are not seen here.
	 */
	private int pageWidth = Constant.width;
	private int pageHeight = Constant.height;

	public SimpleXmlDataProvider(Activity activity,JSONObject mJsonObject) {
		musicXml = new MusicXmlImpl(activity,mJsonObject);
	}

	@Override
	public void init(Activity activity,JSONObject mJsonObject) {
		// These lists are fresh on each init, so a second init rebuilds the events instead of
		// appending duplicates. They must exist before the three builders below add to them.
		noteEvents = new ArrayList<NoteEvent>();
		beatEvents = new ArrayList<BeatEvent>();
		offsetEvents = new ArrayList<OffsetEvent>();
		// Runs before the builders because they read offsets, notes, beats and tempo from this
		// parser.
		musicXml.init(activity,mJsonObject);
		initOffsetEvents();
		initNoteEvents();
		initBeatEvents();
	}

	@Override
	public int getPageWidth() {
		return pageWidth;
	}

	@Override
	public int getPageHeight() {
		return pageHeight;
	}

	@Override
	public int getPageCount() {
		return musicXml.getPageCount();
	}

	/**
	 * Each event captures the tempo at build time. Its getTime later scales the stored time by
	 * that tempo over the current Constant.beatSpeedValue.
	 */
	public void initOffsetEvents() {
		offsetDatas = musicXml.getOffset();
		for (OffsetData offsetData : offsetDatas) {
			OffsetEvent event = new OffsetEvent(offsetData, getTempo());
			offsetEvents.add(event);
		}
	}

	@Override
	public List<OffsetEvent> getOffsetEvents() {
		return offsetEvents;
	}

	public void initNoteEvents() {
		playNoteDatas = musicXml.getPlayNote();
		for (PlayNoteData playNoteData : playNoteDatas) {
			// One NoteEvent per play-note record, in parser order, so an event's index matches the
			// index getPlayNoteTime uses in playNoteDatas.
			NoteEvent event = new NoteEvent(playNoteData, getTempo());
			noteEvents.add(event);
		}
	}

	@Override
	public List<NoteEvent> getNoteEvents() {
		return noteEvents;
	}

	public void initBeatEvents() {
		playBeatNoteDatas = musicXml.getBeatData();
		for (PlayBeatNoteData playBeatNoteData : playBeatNoteDatas) {
			BeatEvent event = new BeatEvent(playBeatNoteData, getTempo());
			beatEvents.add(event);
		}
	}

	@Override
	public List<BeatEvent> getBeatEvents() {
		return beatEvents;
	}

	@Override
	public List<PageSkipRect> getSkipRect() {
		// Builds a new list on each call, but each rectList is the same list object held by the
		// parser's PageRect.
		List<PageRect> pageRectList = musicXml.getTrack();
		List<PageSkipRect> pageSkipRectList = new ArrayList<PageSkipRect>();
		for (PageRect pageRect : pageRectList) {
			PageSkipRect pageSkipRect = new PageSkipRect();
			pageSkipRect.page = pageRect.page;
			pageSkipRect.rectList = pageRect.rectList;
			pageSkipRectList.add(pageSkipRect);
		}
		return pageSkipRectList;
	}

	/**
	 * Returns the raw oldPlayTime of the play note at noteIndex, not scaled by speed. Returns 0
	 * when initNoteEvents has not run or the index is negative, as for a piece without notes.
	 */
	@Override
	public long getPlayNoteTime(int noteIndex) {
		long playtime=0;
		if (playNoteDatas != null && noteIndex >= 0) {
			playtime = playNoteDatas.get(noteIndex).oldPlayTime;
		}
		return playtime;
	}

	@Override
	public void updateVelocity(int velocity) {
		Log.w("important information - updateVelocity",velocity+"");
		// Every event's getTime divides by this value, so a change retimes events already built: a
		// note stored at 1000 with tempo 120 reads as 2000 at velocity 60 and as 1000 at velocity
		// 120.
		Constant.beatSpeedValue = velocity;
	}

	@Override
	public void setStaff(String staff) {
		Constant.staffDf = staff;
	}

	@Override
	public void setStartAndEnd(int start, int end) {
		Constant.start = start;
		Constant.end = end;
	}

	@Override
	public int getTempo() {
		// Read from the parser on each call, and the builders call it once per record.
		return musicXml.getMusicData().tempo;
	}

	@Override
	public int getBeats() {
		return musicXml.getMusicData().beats;
	}

	@Override
	public int getBeatType() {
		return musicXml.getMusicData().beatType;
	}

	@Override
	public int getNoteCount() {
		return musicXml.getNotes();
	}

	@Override
	public ReadyBean getReadyBean() {
		ReadyBean readyBean = new ReadyBean();
		readyBean.countdownRect = musicXml.getCountdownBean().countdownRect;
		readyBean.countdownTime = musicXml.getCountdownBean().countdownTime;
		// When the score is divided and a first rect was recorded, that rect replaces the
		// countdown bean's cursor rect. Both values are static on MusicXmlImpl.
		if (MusicXmlImpl.divided && MusicXmlImpl.dividedFirstRect != null) {
			readyBean.cursorRect = MusicXmlImpl.dividedFirstRect;
		} else {
			readyBean.cursorRect = musicXml.getCountdownBean().cursorRect;
		}
		readyBean.interval = musicXml.getBeatTime();
		return readyBean;
	}

	@Override
	public float getBeatSpeedChange() {
		return musicXml.getBeatSpeedChange();
	}

}
