/*
 * Turns a score's JSON description into the timing and geometry tables the playback screen uses:
 * note play times, metronome clicks, row-scroll offsets, page masks and the count-in cursor. The
 * constructor reads only header values (tool, speed, divisions, beats, beat type). init then
 * builds the measure lookups, the filtered note list, the grouped note maps and the per-group time
 * offsets, and only then the output lists, in that order. Notes are grouped by a running measure
 * sequence number plus note offset, and the same keys join those groups to beatSpeedMap, so both
 * builders must number measures identically. Play order comes from the JSON playOrder or
 * playOrderWithRepeat array, narrowed by 1-based start and end positions when either is non-zero.
 * Public static fields (page note rectangles, count-in length, pickup gap, first-cursor data) are
 * shared across instances; the splitPage, setMeasureXY and setNoteXY path instead lays out a
 * parsed MusicBean using the Constant margins.
 */
package com.lordator.happyzebra.xml;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.lordator.happyzebra.activity.musicplay.MusicPlayActivity;
import com.lordator.happyzebra.activity.musicplay.xml.PageSkipRect;
import com.lordator.happyzebra.xml.musicbean.BeatData;
import com.lordator.happyzebra.xml.musicbean.Constant;
import com.lordator.happyzebra.xml.musicbean.CountdownBean;
import com.lordator.happyzebra.xml.musicbean.Measure;
import com.lordator.happyzebra.xml.musicbean.MusicBean;
import com.lordator.happyzebra.xml.musicbean.MusicData;
import com.lordator.happyzebra.xml.musicbean.MusicPageBean;
import com.lordator.happyzebra.xml.musicbean.NoteData;
import com.lordator.happyzebra.xml.musicbean.OffsetData;
import com.lordator.happyzebra.xml.musicbean.PageRect;
import com.lordator.happyzebra.xml.musicbean.PlayBeatNoteData;
import com.lordator.happyzebra.xml.musicbean.PlayNoteData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicXmlImpl implements MusicXml {
	/**
	 * Length of the count-in in milliseconds, beatTime × beats × 1000, written by initPlayNote;
	 * 0.75 s per beat and 4 beats give 3000.
	 */
	public static int playTimekala = -1;
	/**
	 * Values stored in musicType to pick between the two layout constant sets; splitPageNew
	 * chooses finale_2 only when scoreMakeTools equals "finale", and anything else falls to
	 * sibelius_2.
	 */
	public static int finale_2 = 2;
	public static int sibelius_2 = 3;
	/**
	 * Pickup gap in duration units: the regular measure duration minus the first measure's, set by
	 * computeBeatSpeedOffset; 32 and 16 give 16.
	 */
	public static float pastDuration = 0;
	/**
	 * Per-page rectangles of notes whose noteInstrument is I2 (left list) or I1 (right list).
	 * getNoteListNew builds them only while either list is empty, so every instance shares the
	 * first set built.
	 */
	public static List<PageSkipRect> leftRects = new ArrayList<PageSkipRect>();
	public static List<PageSkipRect> rightRects = new ArrayList<PageSkipRect>();
	/**
	 * Cursor state shared with the player and set by initTrack: whether a first cursor was placed,
	 * its rectangle, its page, and a scroll height equal to its top row minus the row margin,
	 * clamped at 0.
	 */
	public static boolean divided = false;
	public static Rect dividedFirstRect = null;
	public static int dividedFirstRectInPageNumber = 0;
	public static int dividedFirstRectInHeight = 0;
	private MusicBean musicBean;
	private List<Measure.Note> playNoteList;
	private List<MusicPageBean> listPage = new ArrayList<MusicPageBean>();
	/**
	 * Note groups keyed "seq_offset", where seq is the running measure sequence number; filled by
	 * computeBeatSpeedOffset.
	 */
	private Map<String, List<Measure.Note>> noteOffsetMap = new LinkedHashMap<String, List<Measure.Note>>();
	/**
	 * Outer key "seq_isRepeat", inner key "seq_offset". The inner keys match beatSpeedMap keys,
	 * which lets initPlayNote and initOffset look up each group's timing.
	 */
	private Map<String, Map<String, List<Measure.Note>>> measureNoteOffsetMap;
	/**
	 * For each "seq_offset" key, a map holding "measureTime" (seconds the note's measure lasts)
	 * and "timeOffset" (seconds from the measure start).
	 */
	private Map<String, Map<String, Float>> beatSpeedMap = new LinkedHashMap<String, Map<String, Float>>();
	private List<Measure> playMeasureList;
	private CountdownBean countdownBean;
	/**
	 * Score tempo in beats per minute. beatSpeedValue is the chosen playing speed, and
	 * beatSpeedChange is their ratio, which every computed time is divided by.
	 */
	private float tempo = 80;
	private float beats = 0;
	private float beatType = 0;
	private float beatTime = 0;// 节拍时间
	private float beatSpeedChange = 1;
	private float beatSpeedValue = 80;
	private List<OffsetData> offsetDataList;
	private List<PlayNoteData> playNoteDataList;
	private List<PageRect> pageRectList;
	private List<PlayBeatNoteData> beatDataList;
	private String staff_2 = Constant.staff.all;
	/**
	 * 1-based play-order positions of the first and last measure to play; 0 and 0 mean the whole
	 * piece.
	 */
	private int start = 0;
	private int end = 0;
	/**
	 * Duration units per beat. Times are duration / divisions × (60 / tempo) seconds, so with 8
	 * and 80 a duration of 16 lasts 1.5 s.
	 */
	private float divisions = 8;
	private int musicType = 2;
	String backupStuff;

	private Map<String, JSONObject> measureMapByMeasureNumber = new HashMap<String, JSONObject>();//把measure放到一个map中
	/**
	 * Measure number to its measureDuration in duration units; filled by initMeasureMap together
	 * with the map above.
	 */
	private Map<String, Integer> measureNumberAndMeasureDuration = new HashMap<String, Integer>();
	/**
	 * Measure number to seconds per duration unit, stored as a string; written by
	 * computeBeatSpeedOffset and read by initBeatData.
	 */
	private Map<String, String> measureVsBeatspeed = new HashMap<String, String>();

	
	/**
	 * Measure numbers holding at least one staff 2 note (left map) or staff 1 note (right map);
	 * the values are always "1". initTrack reads them to place the first cursor when one staff is
	 * practised.
	 */
	private Map<String, String> availableLeftNoteMeasureNumbers = new HashMap<String, String>();
	private Map<String, String> availableRightNoteMeasureNumbers = new HashMap<String, String>();

	JSONObject jsonData;

	/**
	 * Only header values are read here; init must run before the note, beat, offset or track lists
	 * exist.
	 */
	public MusicXmlImpl(Activity ac, JSONObject xmlData){
		jsonData=xmlData;
		splitPageNew();
	}

	@Override
	public float getBeatSpeedChange() {
		return beatSpeedChange;
	}

	@Override
	public int getPageCount() {
		return listPage.size();
	}

	@Override
	public MusicData getMusicData() {
		MusicData musicData = new MusicData();
		musicData.beats = floatToInt(beats);
		musicData.tempo = floatToInt(tempo);
		musicData.beatType = floatToInt(beatType);
		musicData.beatTime = floatToInt(beatTime);
		musicData.beatSpeedChange = floatToInt(beatSpeedChange);
		return musicData;
	}

	@Override
	public int getNotes() {
		// playNoteList is set only by init, so this needs init to have run.
		return playNoteList.size();
	}

	@Override
	public void setStaff(String staff) {
		staff_2 = staff;
	}

	@Override
	public void setStartAndEnd(int start, int end) {
		// init overwrites both fields with Constant.start and Constant.end, so values set here
		// before init do not survive it.
		this.start = start;
		this.end = end;
	}
	public float getBeats() {
		return beats;
	}
	public float getBeatType() {
		return beatType;
	}

	/**
	 * Order matters. initMeasureMap must run first, because every later step looks measures up by
	 * number. setBeatTime needs beatSpeedValue from Constant. playNoteList must exist before the
	 * offset maps. computeBeatSpeedOffset fills beatSpeedMap and measureVsBeatspeed, which
	 * initBeatData, initPlayNote and initOffset read. The first exception skips every remaining
	 * step and is only logged.
	 */
	@Override
	public void init(Activity ac, JSONObject xmlData) {

		try {
			initMeasureMap();
			// Staff, range and user speed come from Constant, not from the setters above.
			staff_2 = Constant.staffDf;
			start = Constant.start;
			end = Constant.end;
			beatSpeedValue = Constant.beatSpeedValue;
			// Uses beatSpeedValue from the line above and beatType from splitPageNew.
			setBeatTime();
			Constant.beatSpeedChange = beatSpeedChange;
			// From here Constant.beatSpeedValue holds the score tempo, truncated, rather than the
			// user speed read above.
			Constant.beatSpeedValue = floatToInt(tempo);

			// Fresh maps, because getNoteListNew adds to them and initTrack reads them.
			availableLeftNoteMeasureNumbers = new HashMap<String, String>();
			availableRightNoteMeasureNumbers = new HashMap<String, String>();
			playNoteList = getNoteListNew(staff_2);
			measureNoteOffsetMap = getMeasureNoteOffsetList();
			computeBeatSpeedOffset(staff_2);
			initListPage();
			initCountdownBean();
			initBeatData();
			initPlayNote();
			initOffset();
			initTrack();
		} catch (Exception ex) {
			Log.e("error", "error", ex);
		}
	}
	private void initListPage() throws JSONException {
		// Measures are walked in play order, and a new page bean starts whenever a measure's JSON
		// page differs from the previous one, so a repeat that jumps back to an earlier page adds
		// that page a second time.
		listPage.clear();
		JSONArray measureOrderArray = getPlayOrderConsideringRepeat();
		int measuresCount = measureOrderArray.length();
		jsonData.getJSONObject("measures");
		int currentPage = -1;
		MusicPageBean currentPageBean = null;
		for (int j = 0; j < measuresCount; j++) {
			String index = measureOrderArray.getString(j);
			JSONObject measureItem = measureMapByMeasureNumber.get(index);
			int itemPage = measureItem.getInt("page");
			if (itemPage != currentPage) {
				currentPage = itemPage;
				currentPageBean = new MusicPageBean();
				currentPageBean.identification = new MusicBean.Identification();
				currentPageBean.measure = new ArrayList<Measure>();
				// JSON pages are 0-based and page beans count from 1, while each Measure keeps the
				// raw JSON page.
				currentPageBean.page = currentPage + 1;
				if (currentPageBean != null) {
					Measure measure = new Measure();
					measure.page = measureItem.getInt("page");// measure的实际页面
					measure.rows = measureItem.getInt("row");// measure的实际排数
					if (measureItem.has("measureNumber")) {
						measure.number = measureItem.getString("measureNumber");
					}
					// Upper and lower staff mask rectangles, truncated to int; initTrack turns
					// them into masks for measures outside the play range.
					measure.x1 = (int) measureItem.getDouble("measureMask1_X");// measure上方乐五线谱区域左上角图片x坐标
					measure.y1 = (int) measureItem.getDouble("measureMask1_Y");// measure上方乐五线谱区域左上角图片y坐标
					measure.widthScales1 = (int) measureItem.getDouble("measureMask1_W");// measure固定宽度
					measure.heightScales1 = (int) measureItem.getDouble("measureMask1_H");// measure固定高度

					measure.x2 = (int) measureItem.getDouble("measureMask2_X");// measure下方乐五线谱区域左上角图片x坐标
					measure.y2 = (int) measureItem.getDouble("measureMask2_Y");// measure下方乐五线谱区域左上角图片y坐标
					measure.widthScales2 = (int) measureItem.getDouble("measureMask2_W");// measure固定宽度
					measure.heightScales2 = (int) measureItem.getDouble("measureMask2_H");// measure固定高度
					currentPageBean.measure.add(measure);
					listPage.add(currentPageBean);
				}
			} else if (currentPageBean != null) {
				Measure measure = new Measure();
				measure.page = measureItem.getInt("page");// measure的实际页面
				measure.rows = measureItem.getInt("row");// measure的实际排数
				if (measureItem.has("measureNumber")) {
					measure.number = measureItem.getString("measureNumber");
				}
				measure.x1 = (int) measureItem.getDouble("measureMask1_X");// measure上方乐五线谱区域左上角图片x坐标
				measure.y1 = (int) measureItem.getDouble("measureMask1_Y");// measure上方乐五线谱区域左上角图片y坐标
				measure.widthScales1 = (int) measureItem.getDouble("measureMask1_W");// measure固定宽度
				measure.heightScales1 = (int) measureItem.getDouble("measureMask1_H");// measure固定高度

				measure.x2 = (int) measureItem.getDouble("measureMask2_X");// measure下方乐五线谱区域左上角图片x坐标
				measure.y2 = (int) measureItem.getDouble("measureMask2_Y");// measure下方乐五线谱区域左上角图片y坐标
				measure.widthScales2 = (int) measureItem.getDouble("measureMask2_W");// measure固定宽度
				measure.heightScales2 = (int) measureItem.getDouble("measureMask2_H");// measure固定高度
				currentPageBean.measure.add(measure);
			}
		}
	}
	private void initMeasureMap() throws JSONException {
		// Entries without measureNumber are dropped; if two entries share a number, whichever is
		// iterated last wins.
		measureMapByMeasureNumber.clear();
		measureNumberAndMeasureDuration.clear();
		JSONObject measureItems = jsonData.getJSONObject("measures");
		for (Iterator<String> iter = measureItems.keys(); iter.hasNext();) {
			String key = iter.next();
			JSONObject value = measureItems.getJSONObject(key);
			if (value.has("measureNumber")) {
				String number = value.getString("measureNumber");
				measureMapByMeasureNumber.put(number, value);
				measureNumberAndMeasureDuration.put(number, value.getInt("measureDuration"));
			}
		}
	}
	private JSONArray getPlayOrderConsideringRepeat() {
		String key = "";
		// 回放播放顺序与第一次顺序不一样
		if (MusicPlayActivity.measureRepeat) {
			key = "playOrderWithRepeat";
		} else {
			key = "playOrder";
		}
		// A range always uses playOrder, so start and end count positions in the order without
		// repeats.
		if (start != 0 || end != 0) {
			key = "playOrder";
		}

		JSONArray array = null;
		// Leaves null when the chosen array is missing; callers then throw on length(), which init
		// catches and logs.
		try {
			array = jsonData.getJSONArray(key);
		} catch (JSONException e) {
		}
		return array;
	}
	public void splitPage() {
		// Lays out a parsed MusicBean: tracks row and page from print breaks and gives each
		// measure and its notes coordinates through setMeasureXY before adding it to the current
		// page.
		List<Measure> measureList = musicBean.part.measure;
		int row = 1;
		int page = 1;
		MusicPageBean musicPageBean = new MusicPageBean();
		musicPageBean.identification = musicBean.identification;
		musicPageBean.measure = new ArrayList<Measure>();
		musicPageBean.page = page;
		int i = 0;

		// Only the first encoding software entry decides the layout constants.
		if (musicBean.identification.encoding.software.get(0).toLowerCase().indexOf("finale") > -1) {
			musicType = finale_2;
		} else {
			musicType = sibelius_2;
		}
		for (Measure measure : measureList) {
			// 用最后一个measure出现的值
			if (measure.sound != null && measure.sound.tempo != null) {
				tempo = Float.valueOf(measure.sound.tempo);
			} else if (tempo == 0 && measure.direction != null && measure.direction.get(0).sound != null && measure.direction.get(0).sound.tempo != null) {
				measure.sound.tempo = measure.direction.get(0).sound.tempo;
				tempo = Float.parseFloat(measure.direction.get(0).sound.tempo);
			} else if (tempo == 0 && measure.direction != null
					&& measure.direction.get(0).directiontype != null && measure.direction.get(0).directiontype.size() > 0
					&& measure.direction.get(0).directiontype.get(0).words != null) {
				String tempoWords = measure.direction.get(0).directiontype.get(0).words;
				if (tempoWords != null) {
					if (Constant.WORDS.get(tempoWords) != null) {
						measure.sound.tempo = Constant.WORDS.get(tempoWords);
						tempo = Float.parseFloat(Constant.WORDS.get(tempoWords));
					} else {
						measure.sound.tempo = "80";
						tempo = 80;
					}
				} else {
					measure.sound.tempo = "80";
					tempo = 80;
				}
			}

			// divisions, beats and beatType keep the last values found in any measure.
			if (measure.attributes != null && measure.attributes.get(0) != null) {
				Measure.Attributes attributes = measure.attributes.get(0);
				if (attributes.divisions != null) {
					divisions = Float.parseFloat(attributes.divisions);
				}
				if (attributes.time != null) {
					beats = Float.parseFloat(attributes.time.beats);
					beatType = Float.parseFloat(attributes.time.beattype);//xml中是string类型，2，4，8
				}
			}
			// Keeps beatSpeedChange at 1 if setBeatTime runs after this.
			beatSpeedValue = tempo;

			// A new system moves to the next row. A new page closes the current page bean and
			// resets row to 1, except on measure 1 or 0, where the first page is already open.
			if (measure.print != null && measure.print.newsystem != null) {
				row++;
			}
			if (measure.print != null && "yes".equals(measure.print.newpage)) {
				if (!measure.number.equals("1") && !measure.number.equals("0")) {
					page++;
					listPage.add(musicPageBean);
					row = 1;
					musicPageBean = new MusicPageBean();
					musicPageBean.identification = musicBean.identification;
					musicPageBean.measure = new ArrayList<Measure>();
					measure.page = page;
					measure.rows = row;
					// setMeasureXY runs before the add, so getMeasureWidth sums only the measures
					// already on this row.
					setMeasureXY(musicPageBean, measure);
					musicPageBean.measure.add(measure);
					musicPageBean.page = page;
				} else {
					measure.rows = row;
					measure.page = page;
					setMeasureXY(musicPageBean, measure);
					musicPageBean.measure.add(measure);
				}
			} else {
				measure.rows = row;
				measure.page = page;
				setMeasureXY(musicPageBean, measure);
				musicPageBean.measure.add(measure);
			}
			// The last measure closes the page still open, because pages are otherwise added only
			// when the next page starts.
			if (measureList.size() == i + 1) {
				listPage.add(musicPageBean);
			}
			i++;
		}
	}

	public void splitPageNew(){
		try {
			String scoreMakeTools=null;

			// Missing keys keep the current field values, except tempo, which is reset to 80
			// first.
			if(jsonData.has("scoreMakeTools"))
				scoreMakeTools = jsonData.getString("scoreMakeTools");

			if (scoreMakeTools!=null && "finale".equals(scoreMakeTools)) {
				musicType = finale_2;
			} else {
				musicType = sibelius_2;
			}
			//没有节拍速度信息,重置为80
			tempo = 80;

			if(jsonData.has("initSpeed"))
				tempo=jsonData.getInt("initSpeed");

			if(jsonData.has("initDivisions"))
				divisions=jsonData.getInt("initDivisions");

			if(jsonData.has("initBeats"))
				beats=jsonData.getInt("initBeats");

			if(jsonData.has("initBeatsType"))
				beatType=jsonData.getInt("initBeatsType");

			// Making the user speed equal to the tempo gives beatSpeedChange 1 until init loads
			// the user speed from Constant.
			beatSpeedValue=tempo;

		}catch(Exception ex){
			// Values read before a failing key stay set.
			Log.e(ex.getMessage(),ex.getMessage());
		}
	}

	@Override
	public CountdownBean getCountdownBean() {
		if (countdownBean == null) {
			initCountdownBean();
		}
		return countdownBean;
	}
	private void initCountdownBean() {

		// Places the count-in from the first-page top-left margins. The cursor is a 3-pixel bar
		// two cells plus one gap tall. The number box sits one cell down: left of the margin for
		// finale_2, right of it otherwise. countdownTime is the beats per measure, truncated.
		countdownBean = new CountdownBean();

		if (musicType == finale_2) {
			int yNormal = Constant.finale.PDF_PAGE_MARG_TOP_FIRST;
			int xNormal = Constant.finale.PDF_PAGE_MARG_LEFT_FIRST;
			countdownBean.countdownTime = floatToInt(beats);
			countdownBean.cursorRect = new Rect(xNormal, yNormal, xNormal + 3, yNormal + Constant.finale.PDF_CELL_HEIGHT * 2
					+ Constant.finale.PDF_CELL_MARG);
			countdownBean.countdownRect = new RectF(xNormal - 90, yNormal + Constant.finale.PDF_CELL_HEIGHT, (xNormal - 30),
					yNormal + Constant.finale.PDF_CELL_HEIGHT + Constant.finale.PDF_CELL_MARG);
		} else {
			int yNormal = Constant.sibelius.PDF_PAGE_MARG_TOP_FIRST;
			int xNormal = Constant.sibelius.PDF_PAGE_MARG_LEFT_FIRST;
			countdownBean.countdownTime = floatToInt(beats);
			countdownBean.countdownRect = new RectF(xNormal + 20, yNormal + Constant.sibelius.PDF_CELL_HEIGHT,
					(xNormal + 100), yNormal + Constant.sibelius.PDF_CELL_HEIGHT + Constant.sibelius.PDF_CELL_MARG);
			countdownBean.cursorRect = new Rect(xNormal, yNormal, xNormal + 3, yNormal + Constant.sibelius.PDF_CELL_HEIGHT * 2
					+ Constant.sibelius.PDF_CELL_MARG);
		}
	}
	@Override
	public long getBeatTime() {
		// Beat length in milliseconds, truncated: 0.5 s gives 500.
		return !"".equals(beatTime) ? floatToInt(beatTime * 1000) : 0;
	}

	@Override
	public List<PlayBeatNoteData> getBeatData() {
		// Built lazily if init has not done so; on failure it is logged and the list built up to
		// that point is returned.
		if (beatDataList == null) {
			try {
				initBeatData();
			} catch (Exception ex) {
				Log.e("getBeatData", ex.getMessage(), ex);
			}
		}
		return beatDataList;
	}

	public synchronized List<Measure.Note> getNoteListNew(String stuff) throws Exception {
		List<Measure.Note> noteList = new ArrayList<Measure.Note>();
		if (jsonData != null) {
			int pageNumberSpecial = -1;
			boolean needInitRects = false;
			// The shared page rectangles are built only when one list is empty, so later calls
			// leave them as they are.
			if (rightRects.size() == 0 || leftRects.size() == 0) {
				needInitRects = true;
			}

			PageSkipRect leftrect = null;
			PageSkipRect rightrect = null;

			JSONArray measureOrderArray = getPlayOrderConsideringRepeat();
			int measuresCount = measureOrderArray.length();
			jsonData.getJSONObject("measures");

			for (int i = 0; i < measuresCount; i++) {
				// constraintIndex is the 1-based position in play order; start 3 and end 5 keep
				// positions 3, 4 and 5.
				if (start != 0 || end != 0) {
					int constraintIndex = i + 1;
					if (constraintIndex < start || constraintIndex > end) {
						continue;
					}
				}
				String index = measureOrderArray.getString(i);
				JSONObject measureItem = measureMapByMeasureNumber.get(index);
				int row = measureItem.getInt("row");
				JSONObject noteItems = measureItem.getJSONObject("notes");
				int noteCount = noteItems.length();
				for (int noteIndex = 0; noteIndex < noteCount; noteIndex++) {
					// Notes sit under string keys "0", "1", and so on, and length() gives the
					// count, so the keys must run consecutively from 0 or getJSONObject throws.
					JSONObject item = noteItems.getJSONObject(String.valueOf(noteIndex));
					boolean isRestNote = item.getBoolean("isRestNote");// 否是休止符
					if (isRestNote) {
						continue;
					}
					Measure.Note note = new Measure.Note();

					// 以xml文件中的page为准
					note.page = item.getInt("page") + 1;
					note.x = (int) item.getDouble("noteCuePrintX");
					note.y = (int) item.getDouble("noteCuePrintY");
					note.width = (int) item.getDouble("noteCuePrintW");
					note.height = (int) item.getDouble("noteCuePrintH");
					if (needInitRects) {
						// When the page changes, the previous page's lists are kept only if
						// non-empty and fresh lists start; the last page is flushed after the
						// loop. A page that appears again later gets a second entry.
						if (note.page != pageNumberSpecial) {
							if (pageNumberSpecial != -1) {
								if (leftrect.rectList.size() > 0) {
									leftRects.add(leftrect);
								}
								if (rightrect.rectList.size() > 0) {
									rightRects.add(rightrect);
								}
							}
							pageNumberSpecial = note.page;
							leftrect = new PageSkipRect();
							rightrect = new PageSkipRect();
							leftrect.page = note.page;
							rightrect.page = note.page;
							leftrect.rectList = new ArrayList<RectF>();
							rightrect.rectList = new ArrayList<RectF>();
						}
						RectF area = new RectF();
						area.left = note.x;
						area.top = note.y;
						area.right = area.left + note.width;
						area.bottom = area.top + note.height;
						String flagLR = item.getString("noteInstrument");
						// I1 notes go to the right-hand list and I2 notes to the left; other
						// instruments get no rectangle.
						if ("I1".equals(flagLR)) {
							rightrect.rectList.add(area);
						} else if ("I2".equals(flagLR)) {
							leftrect.rectList.add(area);
						}
					}

					// 和defaultx读取的一样
					note.defaultx = String.valueOf(item.getInt("noteMargin"));
					note.duration = String.valueOf(item.getInt("noteDuration"));
					note.isRest = false;

					note.isChordNode = item.getBoolean("isChordNote");
					note.isCue = item.getBoolean("isCue");
					note.isTieStop = item.getBoolean("isTieStop");
					note.isGrace = item.getBoolean("isGrace");//  isGrace 是否是特殊音符 读取为自定义属性
					note.keyName = item.getString("playKeyName");
					note.keyTone = item.getString("keyboardNumber");

					int measureNumberValue = 0;
					// Both values share one try: if measureNumber fails, noteStartTimeInAll is
					// skipped too and measureNumber stays 0. Brackets are stripped, so "[1234]"
					// reads as 1234.
					try {
						measureNumberValue = Integer.valueOf(item.getString("measureNumber"));

						note.noteStartTimeInAll =Integer.valueOf(item.get("noteStartTimeInAll").toString().replace("[","").replace("]",""));
					} catch (Exception e) {
					}
					note.measureNumber = measureNumberValue;

					note.noteOffset = String.valueOf(item.getInt("noteOffset"));
					note.noteType = String.valueOf(item.getInt("noteType"));

					Measure.Note.Pitch pitch = new Measure.Note.Pitch();
					// The last character of playKeyName is taken as the octave: "C4" gives step
					// "C" and octave "4". An empty name throws and aborts init.
					pitch.step = note.keyName.substring(0, note.keyName.length() - 1);
					pitch.octave = note.keyName.substring(note.keyName.length() - 1);
					note.pitch = pitch;

					// JSON rows are 0-based, like pages, while notes use 1-based rows and pages.
					note.rows = row + 1;

					// With changeLR set, staff follows noteInstrument (I1 gives "1", I2 gives "2")
					// and other instruments leave it unset. staffForCursor always keeps noteStaff,
					// so the cursor shape does not follow the swap.
					if (MusicPlayActivity.changeLR) {
						String flagLR = item.getString("noteInstrument");
						if ("I1".equals(flagLR)) {
							note.staff = "1";
						} else if ("I2".equals(flagLR)) {
							note.staff = "2";
						}
					} else {
						note.staff = String.valueOf(item.getInt("noteStaff"));
					}

					note.staffForCursor = String.valueOf(item.getInt("noteStaff"));

					// Records which measures hold notes for each staff, for initTrack.
					if ("1".equals(note.staff)) {
						availableRightNoteMeasureNumbers.put(item.getString("measureNumber"), "1");
					} else if ("2".equals(note.staff)) {
						availableLeftNoteMeasureNumbers.put(item.getString("measureNumber"), "1");
					}



					note.cursorx = (int) item.getDouble("noteMaskX");
					note.cursory = (int) item.getDouble("noteMaskY");
					note.cursorwidth = (int) item.getDouble("noteMaskW");
					note.cursorheight = (int) item.getDouble("noteMaskH");
					try {

						note.voice = String.valueOf(item.getInt("noteVoice"));
					} catch (Exception ex) {
						Log.e("error", "error", ex);
					}

					// Seconds at score tempo, not scaled by beatSpeedChange: duration 8 with
					// divisions 8 at 80 bpm gives 0.75 s.
					note.playDuration = (60 / tempo) * (item.getInt("noteDuration") / divisions);
					//节拍类型用来判断基本的音名时值
					int type = item.getInt("noteType");
					// 音符类型数值对应的名称
					if(type==8)
						note.type = "eighth";
					else if(type==4)
						note.type = "quarter";
					else if(type==2)
						note.type = "half";
					else if(type==1)
						note.type = "whole";
					else if(type==0.5)
						note.type = "breve";
					note.isCanBeJudeg = item.getBoolean("isCanBeJudeg");
					noteList.add(note);
				}
			}
			// Flushes the rectangles of the last page seen.
			if (needInitRects && pageNumberSpecial != -1) {
				if (leftrect.rectList.size() > 0) {
					leftRects.add(leftrect);
				}
				if (rightrect.rectList.size() > 0) {
					rightRects.add(rightrect);
				}
			}
		}

		return noteList;
	}

	public Map<String, Map<String, List<Measure.Note>>> getMeasureNoteOffsetList() {
		// Uses the same numbering as computeBeatSpeedOffset: seq starts at the first note's
		// measure number and rises by one whenever the measure number changes, so measure numbers
		// 1, 2, 1 give seq 1, 2, 3 and a repeated measure never merges with its first pass.
		Map<String, Map<String, List<Measure.Note>>> playNoteMap = new LinkedHashMap<String, Map<String, List<Measure.Note>>>();
		List<Measure.Note> noteList = playNoteList;

		int measureNumber = 0;
		int currentMeasureNumber = -1;
		for (Measure.Note note : noteList) {
			if (note == null) {
				continue;
			}
			int mn = note.measureNumber;
			if (currentMeasureNumber == -1) {
				currentMeasureNumber = mn;
				measureNumber = mn;
			}
			if (currentMeasureNumber != mn) {
				currentMeasureNumber = mn;
				measureNumber++;
			}
			String measureKey = measureNumber + "_" + note.isRepeat;
			// LinkedHashMap keeps insertion order, which initPlayNote and initOffset rely on when
			// they accumulate time measure by measure.
			Map<String, List<Measure.Note>> measureMap = playNoteMap.get(measureKey);
			if (measureMap == null) {
				measureMap = new LinkedHashMap<String, List<Measure.Note>>();
				playNoteMap.put(measureKey, measureMap);
			}

			String offsetKey = measureNumber + "_" + note.noteOffset;
			List<Measure.Note> noteListTemp = measureMap.get(offsetKey);
			if (noteListTemp == null) {
				noteListTemp = new ArrayList<Measure.Note>();
				noteListTemp.add(note);
				measureMap.put(offsetKey, noteListTemp);
			} else {
				noteListTemp.add(note);
			}
		}

		return playNoteMap;
	}

	/**
	 * 获取每个音符开始播放的时间
	 */
	@Override
	public List<PlayNoteData> getPlayNote() {
		if (playNoteDataList == null) {
			initPlayNote();
		}
		return playNoteDataList;
	}

	public static int getPlayTimekala() {

		return playTimekala;
	}

	public static float getPastDuration() {
		return pastDuration;
	}

	private void initPlayNote() {
		playNoteDataList = new ArrayList<PlayNoteData>();
		// Playback starts after the count-in of beats × beatTime seconds: 4 × 0.75 = 3 s at 80
		// bpm.
		float playTime = this.beatTime * beats ;

		playTimekala = (int) (this.beatTime * beats * 1000);
		float measureTime = 0;

		for (Map.Entry<String, Map<String, List<Measure.Note>>> measureMap : measureNoteOffsetMap.entrySet()) {
			// Before each measure, adds the measureTime last read from a group in the previous
			// measure; it is 0 before the first measure.
			playTime += measureTime;

			for (Map.Entry<String, List<Measure.Note>> offsetMap : measureMap.getValue().entrySet()) {
				String measureOffsetKey = offsetMap.getKey();
				List<Measure.Note> noteList = offsetMap.getValue();
				float playOffsetTime = 0;
				// Without speed data, playOffsetTime stays 0 and the group is timed at 0 ms.
				Map<String, Float> speedMap = beatSpeedMap.get(measureOffsetKey);
				if (speedMap != null) {
					measureTime = speedMap.get("measureTime");
					float timeOffset = speedMap.get("timeOffset");
					playOffsetTime = playTime + timeOffset;
				}
				if (noteList != null && noteList.size() > 0) {
					PlayNoteData playNoteData = new PlayNoteData();
					Measure.Note noteFirst = noteList.get(0);

					// The cursor follows the first note that can be judged; if none can, the
					// cursor rectangle is empty.
					if (!noteFirst.isCanBeJudeg) {
						for (Measure.Note nn : noteList) {
							if (nn.isCanBeJudeg) {
								noteFirst = nn;
								break;
							}
						}
					}

					if (noteFirst.isCanBeJudeg) {

						// For the right hand, a 4-pixel bar starts at the note mask top and
						// reaches past its bottom by one cell plus the gap, less 4. Otherwise it
						// ends 4 pixels above the mask bottom and starts above the mask top.
						if (noteFirst.staffForCursor.equals(Constant.staff.RightHand)) {
							playNoteData.cursorRect = new Rect(noteFirst.cursorx,
									noteFirst.cursory,
									noteFirst.cursorx+4,
									noteFirst.cursory+noteFirst.cursorheight+Constant.sibelius.PDF_CELL_HEIGHT + Constant.sibelius.PDF_CELL_MARG-4);
						}  else {
							playNoteData.cursorRect = new Rect(noteFirst.cursorx,
									noteFirst.cursory+39 -Constant.sibelius.PDF_CELL_HEIGHT -Constant.sibelius.PDF_CELL_HEIGHT -Constant.sibelius.PDF_CELL_MARG,
									noteFirst.cursorx+4,
									noteFirst.cursory +noteFirst.cursorheight-4
							);
						}
					} else {
						playNoteData.cursorRect = new Rect(0, 0, 0, 0);
					}
					playNoteData.page = noteFirst.page;
					playNoteData.playTime = floatToInt(playOffsetTime * 1000);
					playNoteData.oldPlayTime = playNoteData.playTime;
					playNoteData.noteDatas = new ArrayList<NoteData>();
					// Notes with the same staff, key and offset are added once; later duplicates
					// are dropped.
					List<String> forCheck=new ArrayList<String>();
					for (Measure.Note note : noteList) {
						String check2=note.staff+"-"+note.keyTone+"-"+note.noteOffset;
						if(forCheck.contains(check2)){
							Log.d("cancel one","bug");
							continue;
						}else{
							forCheck.add(check2);
						}
						NoteData noteData = new NoteData();
						noteData.isCanBeJudeg =note.isCanBeJudeg;
						noteData.noteStartTimeInAll = note.noteStartTimeInAll;
						noteData.height = note.height;
						noteData.dfX = note.defaultx;
						noteData.playTimeOld = note.playTime;
						noteData.width = note.width;
						noteData.playDuration = floatToInt(note.playDuration * 1000);
						// Every note in a group shares the group's start time in milliseconds.
						noteData.playTime = floatToInt(playOffsetTime * 1000);
						noteData.key = note.keyTone;
						noteData.staff = note.staff;
						noteData.voice = note.voice;
						noteData.integralFlag=note.integralFlag;
						noteData.noteOffset=note.noteOffset;
						noteData.measureNumber = note.measureNumber;
						noteData.oldPlayDuration = floatToInt(note.playDuration * 1000);
						noteData.x = note.x;
						noteData.y = note.y;
						noteData.staff = note.staff;
						noteData.rect = new RectF(note.x, note.y, note.x + note.width, note.y + note.height);
						noteData.page = note.page;
						playNoteData.noteDatas.add(noteData);
					}
					playNoteDataList.add(playNoteData);
				}
			}
		}
	}
	public void computeBeatSpeedOffset(String stuff) throws Exception {
		// First builds noteOffsetMap with the same seq numbering as getMeasureNoteOffsetList.
		// Then, for each measure in play order, it stores seconds per duration unit in
		// measureVsBeatspeed and writes each note's timeOffset and beatSpeedMap entry.
		measureVsBeatspeed.clear();

		int measureNumber = 0;
		int currentMeasureNumber = -1;
		for (Measure.Note note : playNoteList) {
			if (note.noteOffset == null) {
				continue;
			}
			int mn = note.measureNumber;
			if (currentMeasureNumber == -1) {
				currentMeasureNumber = mn;
				measureNumber = mn;
			}
			if (currentMeasureNumber != mn) {
				currentMeasureNumber = mn;
				measureNumber++;
			}
			List<Measure.Note> noteList1 = noteOffsetMap.get(measureNumber + "_" + note.noteOffset);
			if (noteList1 == null) {
				noteList1 = new ArrayList<Measure.Note>();
				noteList1.add(note);
				noteOffsetMap.put(measureNumber + "_" + note.noteOffset, noteList1);
			} else {
				noteList1.add(note);
			}
		}

		JSONArray measureOrderArray = getPlayOrderConsideringRepeat();
		int measuresCount = measureOrderArray.length();
		JSONObject measureItems = jsonData.getJSONObject("measures");
		// Starts as the duration of the JSON entry keyed "1"; for the non-finale type it becomes
		// the computed regular length at the second position.
		float secondMeasureDuration = measureItems.getJSONObject("1").getLong("measureDuration");

		for (int i = 0; i < measuresCount; i++) {
			String index = measureOrderArray.getString(i);
			JSONObject measureItem = measureMapByMeasureNumber.get(index);
			float measureDurat = measureItem.getLong("measureDuration");
			float backup = 0f;
			// finale_2 uses the stored measure duration. Otherwise the length comes from the time
			// signature: 4/4 with divisions 8 gives (4/4) × (4 × 8) = 32 units.
			if (musicType == finale_2) {
				backup = measureDurat;
			} else if (musicType == sibelius_2) {
				backup = (4 / beatType) * (beats * divisions);
				measureDurat = backup;
				if (i == 1) {
					secondMeasureDuration = backup;
				}
			}
			// Seconds per unit: 32 units, divisions 8, 80 bpm and ratio 1 give 3 s per measure and
			// 3/32 = 0.09375 s per unit.
			float measureTime = backup / divisions * (60 / tempo);
			measureTime = measureTime / beatSpeedChange;
			float measureUnit = measureTime / backup; 
			measureVsBeatspeed.put(index, String.valueOf(measureUnit));
			float normalBackup = 0;
			// With two or fewer measures in play order, normalBackup stays 0, so pastDuration is
			// negative and the pickup unit is 0.
			if (measuresCount > 2) {
				normalBackup = secondMeasureDuration;
			}
			// The first measure is treated as a pickup: its unit spreads a full regular measure's
			// time over its own length, and pastDuration records the gap. Regular 32 and first 16
			// give pastDuration 16 and 3/16 = 0.1875 s per unit.
			if (i == 0) {
				float weakBackup = measureDurat;
				pastDuration = normalBackup - weakBackup;
				measureTime = normalBackup / divisions * (60 / tempo);
				measureTime = measureTime / beatSpeedChange;
				measureUnit = measureTime / weakBackup;
				measureVsBeatspeed.put(index, String.valueOf(measureUnit));
			}

			// 遍历音符列表。
			for (Map.Entry<String, List<Measure.Note>> noteOffsetData : noteOffsetMap.entrySet()) {
				String key = noteOffsetData.getKey();
				List<Measure.Note> noteList1 = noteOffsetData.getValue();
				if (noteList1 != null && noteList1.size() > 0) {
					for (Measure.Note note : noteList1) {
						if (note.duration == null) {
							continue;
						}
						float noteOffset = Float.parseFloat(note.noteOffset);
						// 小节拍音符时间偏移时间
						if (note.measureNumber == 0 && note.page == 1) {
							note.timeOffset = (pastDuration + noteOffset) * measureUnit;
						} else {
							note.timeOffset = noteOffset * measureUnit;
						}
						Map<String, Float> beatSpeedTmp = new HashMap<String, Float>();
						int mnNew = note.measureNumber;
						// Measure 0 borrows measure 1's duration for measureTime; 32 units at
						// divisions 8 and 80 bpm give 3 s.
						if (mnNew == 0) {
							mnNew = 1;
						}
						int mlNew = measureNumberAndMeasureDuration.get(String.valueOf(mnNew));
						beatSpeedTmp.put("measureTime", mlNew / divisions * (60 / tempo) / beatSpeedChange);
						beatSpeedTmp.put("timeOffset", note.timeOffset);

						beatSpeedMap.put(key, beatSpeedTmp);
					}
				}
			}
		}
	}
	private void initBeatData() throws Exception {
		
		String highPitchStr="80";
		String lowPitchStr="60";

		// Measure clicks follow the count-in, which ends at beats × beatTime seconds.
		float playTime = this.beatTime * beats;

		float beatsTime = beats;
		beatDataList = new ArrayList<PlayBeatNoteData>();
		// Count-in clicks fall at 0, beatTime, 2 × beatTime and so on; only i = 0 gets the high
		// key, so 3 beats give high, low, low.
		for (int i = 0; i < beatsTime; i++) {
			PlayBeatNoteData playBeatNoteData = new PlayBeatNoteData();
			playBeatNoteData.playTime = floatToInt(i * this.beatTime * 1000);
			playBeatNoteData.oldPlayTime = playBeatNoteData.playTime;
			BeatData beatData = new BeatData();
			beatData.playDuration = 90;
			if (i % beats == 0) {
				beatData.key = highPitchStr;
			} else {
				beatData.key = lowPitchStr;
			}
			playBeatNoteData.beatData = beatData;
			beatDataList.add(playBeatNoteData);
		}

		// Measure 1's duration is the reference length for a full measure.
		int cankaoDuration=measureMapByMeasureNumber.get("1").getInt("measureDuration");
		
		JSONArray measureOrderArray = getPlayOrderConsideringRepeat();
		int measuresCount = measureOrderArray.length();
		jsonData.getJSONObject("measures");
		for (int j = 0; j < measuresCount; j++) {
			if (start != 0 || end != 0) {
				int constraintIndex = j + 1;
				if (constraintIndex < start || constraintIndex > end) {
					continue;
				}
			}
			
			String index = measureOrderArray.getString(j);
			JSONObject measureItem = measureMapByMeasureNumber.get(index);
			float measureDurat = measureItem.getLong("measureDuration");
			float backup=measureDurat;

			String measureTimeStr11 = null;
			if (measureVsBeatspeed.containsKey(index)) {
				measureTimeStr11 = measureVsBeatspeed.get(index);
			}

			// measureTime starts as seconds per duration unit from computeBeatSpeedOffset, or 80
			// when the measure has no entry.
			float measureTime = 80;
			if (measureTimeStr11 != null) {
				measureTime = Float.parseFloat(measureTimeStr11);
			}

			// Measures shorter than the reference get proportionally fewer clicks: 16 of 32 units
			// with 4 beats gives 2. The first position in play order keeps the full count.
			int count = (int) this.beats;
			if (j == 0) {
				// 第一小节从0开始
			} else {
				if (measureDurat < cankaoDuration) {
					try {
						count = (int) (this.beats * measureDurat / cankaoDuration);
					} catch (Exception ex) {
						Log.e("measureDurat error", ex.getMessage(), ex);
					}
				}
			}
			// For the score whose musicID equals this value, the shortening applies to the first
			// position too.
			if("15305".equals(jsonData.optString("musicID"))){
				if (measureDurat < cankaoDuration) {
					try {
						count = (int) (this.beats * measureDurat / cankaoDuration);
					} catch (Exception ex) {
						Log.e("measureDurat error", ex.getMessage(), ex);
					}
				}
			}

			float measureCount = measureTime;

			// beatTime becomes units per click and measureTime seconds per click: 32 units / 4 = 8
			// units, × 0.09375 s = 0.75 s.
			float beatTime = backup/ count;
			measureTime = beatTime * measureCount;
			for (int i = 1; i <= count; i++) {
				PlayBeatNoteData playBeatNoteData = new PlayBeatNoteData();
				playBeatNoteData.playTime = floatToInt(1000*playTime);
				playTime = playTime + measureTime;
				playBeatNoteData.oldPlayTime = playBeatNoteData.playTime;
				BeatData beatData = new BeatData();
				beatData.playDuration = 90;
				// Each measure's first click uses the high key and the rest use the low key.
				if (i == 1) {
					beatData.key = highPitchStr;
				} else {
					beatData.key = lowPitchStr;
				}
				playBeatNoteData.beatData = beatData;
				beatDataList.add(playBeatNoteData);
			}
		}
	}

	@Override
	public void setBeatTime() {
		// User speed 120 on a score at 80 gives ratio 1.5. A beat type of 4 gives 60/80 × 1 = 0.75
		// s, divided by 1.5 = 0.5 s. A beatType of 0 makes the float division infinite.
		beatSpeedChange = beatSpeedValue / tempo;
		beatTime = 60/tempo * (4 / beatType);
		beatTime = beatTime / beatSpeedChange;
	}

	@Override
	public List<OffsetData> getOffset() {
		if (offsetDataList == null) {
			initOffset();
		}
		return offsetDataList;
	}

	private void initOffset() {
		offsetDataList = new ArrayList<OffsetData>();
		// rows starts at 0 while note rows are 1-based, so the first group always emits an entry.
		int rows = 0;
		float playTime = this.beatTime * beats ;
		float measureTime = 0;
		int size = 0;
		int oldPage = 0;
		Measure.Note oldNote = null;
		// Emits a scroll entry whenever a group's first note sits on a different row than the
		// previous group's. dy is the vertical position of that row, and time is when the group
		// plays.
		for (Map.Entry<String, Map<String, List<Measure.Note>>> measureMap : measureNoteOffsetMap.entrySet()) {
			playTime += measureTime;
			for (Map.Entry<String, List<Measure.Note>> offsetMap : measureMap.getValue().entrySet()) {
				String measureOffsetKey = offsetMap.getKey();
				List<Measure.Note> noteList = offsetMap.getValue();
				float playOffsetTime = 0;
				Map<String, Float> speedMap = beatSpeedMap.get(measureOffsetKey);

				if (noteList != null && noteList.size() > 0) {
					if (speedMap != null) {
						measureTime = speedMap.get("measureTime");
						float timeOffset = speedMap.get("timeOffset");
						// The first group keeps time 0, so the first scroll entry fires at once.
						if (size > 0) {
							playOffsetTime = playTime + timeOffset;
						}
					}

					Measure.Note noteFirst = noteList.get(0);
					if (oldNote == null) {
						oldNote = noteFirst;
					}

					if (noteFirst.rows != rows) {
						OffsetData offsetData = new OffsetData();
						if (musicType == finale_2) {
							// On a later page, the first row after a page change scrolls to the
							// top margin, and other rows add one row pitch (two cells, the gap and
							// the row margin) per row below the first. Page 1 uses the first-page
							// top margin instead.
							if (noteFirst.page > 1) {
								if (oldPage != noteFirst.page) {
									offsetData.dy = floatToInt(Constant.finale.PDF_PAGE_MARG_TOP_NORMAL-Constant.finale.PDF_ROWS_MARG);
								} else {
									offsetData.dy = floatToInt(Constant.finale.PDF_PAGE_MARG_TOP_NORMAL
											+ (Constant.finale.PDF_CELL_HEIGHT + Constant.finale.PDF_CELL_MARG
													+ Constant.finale.PDF_CELL_HEIGHT + Constant.finale.PDF_ROWS_MARG)
											* (noteFirst.rows - 1)-Constant.finale.PDF_ROWS_MARG);
								}
							} else {
								if (noteFirst.rows > 1) {
									offsetData.dy = floatToInt(Constant.finale.PDF_PAGE_MARG_TOP_FIRST
											+ (Constant.finale.PDF_CELL_HEIGHT + Constant.finale.PDF_CELL_MARG
													+ Constant.finale.PDF_CELL_HEIGHT + Constant.finale.PDF_ROWS_MARG)
											* (noteFirst.rows - 1)-Constant.finale.PDF_ROWS_MARG);
								} else {
									offsetData.dy = floatToInt(Constant.finale.PDF_PAGE_MARG_TOP_FIRST-Constant.finale.PDF_ROWS_MARG);
								}
							}
						} else {
							if (noteFirst.page > 1) {
								if (oldPage != noteFirst.page) {
									offsetData.dy = floatToInt(Constant.sibelius.PDF_PAGE_MARG_TOP_NORMAL-Constant.sibelius.PDF_ROWS_MARG);
								} else {
									offsetData.dy = floatToInt(Constant.sibelius.PDF_PAGE_MARG_TOP_NORMAL
											+ (Constant.finale.PDF_CELL_HEIGHT + Constant.finale.PDF_CELL_MARG
													+ Constant.finale.PDF_CELL_HEIGHT + Constant.sibelius.PDF_ROWS_MARG)
											* (noteFirst.rows - 1)-Constant.sibelius.PDF_ROWS_MARG);
								}
							} else {
								if (noteFirst.rows > 1) {
									offsetData.dy = floatToInt(Constant.sibelius.PDF_PAGE_MARG_TOP_FIRST
											+ (Constant.sibelius.PDF_CELL_HEIGHT + Constant.sibelius.PDF_CELL_MARG
													+ Constant.sibelius.PDF_CELL_HEIGHT + Constant.sibelius.PDF_ROWS_MARG)
											* (noteFirst.rows - 1)-Constant.sibelius.PDF_ROWS_MARG);
								} else {
									offsetData.dy = floatToInt(Constant.sibelius.PDF_PAGE_MARG_TOP_FIRST-Constant.sibelius.PDF_ROWS_MARG);
								}
							}
						}
						offsetData.time = floatToInt(playOffsetTime * 1000);
						offsetData.oldTime = offsetData.time;
						offsetData.page = noteFirst.page;
						offsetDataList.add(offsetData);
					}
					rows = noteFirst.rows;
					oldPage = noteFirst.page;
					size++;
				}
			}

		}
	}

	/**
	 * Truncates toward zero through the string form: 2.9 gives "2" and -2.9 gives "-2". Positive
	 * infinity returns Math.round, which is Integer.MAX_VALUE; strings that do not parse, such as
	 * "NaN" or "-Infinity", also fall to Math.round, giving 0 and Integer.MIN_VALUE.
	 */
	private int floatToInt(float f) {
		try {
			String fStr = String.valueOf(f);
			if("Infinity".equals(fStr)){
				return Math.round(f);
			}
			if (fStr.indexOf(".") > 0) {
				fStr = fStr.substring(0, fStr.indexOf("."));
			}
			return Integer.parseInt(fStr);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return Math.round(f);

	}

	public void setMeasureXY(MusicPageBean musicPageBean, Measure measure) {
		// Sum of the widths already on this row of the page, used as the x offset.
		int width = getMeasureWidth(musicPageBean, measure);
		if (musicType == finale_2) {
			float yNormal = Constant.finale.PDF_PAGE_MARG_TOP_NORMAL;
			if (measure.page == 1) {
				yNormal = Constant.finale.PDF_PAGE_MARG_TOP_FIRST;
			}
			// Rows stack at a pitch of two cells plus the gap and row margin; y2, the lower staff,
			// sits one cell plus the gap below y1.
			measure.y1 = floatToInt((Constant.finale.PDF_CELL_HEIGHT + Constant.finale.PDF_CELL_MARG
					+ Constant.finale.PDF_CELL_HEIGHT + Constant.finale.PDF_ROWS_MARG)
					* (measure.rows - 1) + yNormal)-20;
			measure.y2 = floatToInt(measure.y1 + Constant.finale.PDF_CELL_HEIGHT + Constant.finale.PDF_CELL_MARG);
			float xNormal = Constant.finale.PDF_PAGE_MARG_LEFT_NORMAL;
			// Only the first row of page 1 uses the first-page left margin.
			if (measure.page == 1 && measure.rows == 1) {
				xNormal = Constant.finale.PDF_PAGE_MARG_LEFT_FIRST;
			}
			// Widths 200 and 150 already on the row with scale 0.5 put this measure 175 pixels
			// past the margin.
			xNormal = xNormal + (width * Constant.finale.PDF_ROWS_SCALES);
			measure.x1 = floatToInt(xNormal);
			measure.x2 = floatToInt(xNormal);
			measure.heightScales1 = floatToInt(Constant.finale.PDF_CELL_HEIGHT+40);
			measure.heightScales2 = floatToInt(Constant.finale.PDF_CELL_HEIGHT+40);
			measure.widthScales1 = floatToInt(Integer.parseInt(measure.width) * Constant.finale.PDF_ROWS_SCALES);
			measure.widthScales2 = floatToInt(Integer.parseInt(measure.width) * Constant.finale.PDF_ROWS_SCALES);
		} else {
			float yNormal = Constant.sibelius.PDF_PAGE_MARG_TOP_NORMAL;
			if (measure.page == 1) {
				yNormal = Constant.sibelius.PDF_PAGE_MARG_TOP_FIRST;
			}
			measure.y1 = floatToInt((Constant.sibelius.PDF_CELL_HEIGHT + Constant.sibelius.PDF_CELL_MARG + Constant.sibelius.PDF_CELL_HEIGHT + Constant.sibelius.PDF_ROWS_MARG)
					* (measure.rows - 1) + yNormal)-20;
			measure.y2 = floatToInt(measure.y1 + Constant.sibelius.PDF_CELL_HEIGHT + Constant.sibelius.PDF_CELL_MARG);
			
			float xNormal = Constant.sibelius.PDF_PAGE_MARG_LEFT_NORMAL;
			if (measure.page == 1 && measure.rows == 1) {
				xNormal = Constant.sibelius.PDF_PAGE_MARG_LEFT_FIRST;
			}
			
			xNormal = xNormal+(width * Constant.sibelius.PDF_ROWS_SCALES);
			measure.x1 = floatToInt(xNormal);
			measure.x2 = floatToInt(xNormal);
			measure.heightScales1 = floatToInt(Constant.sibelius.PDF_CELL_HEIGHT +40);
			measure.heightScales2 = floatToInt(Constant.sibelius.PDF_CELL_HEIGHT +40);
			measure.widthScales1 = floatToInt(Integer.parseInt(measure.width) * Constant.sibelius.PDF_ROWS_SCALES);
			measure.widthScales2 = floatToInt(Integer.parseInt(measure.width) * Constant.sibelius.PDF_ROWS_SCALES);
		}
		setNoteXY(musicPageBean, measure, width);
	}

	public int getMeasureWidth(MusicPageBean musicPageBean, Measure measure) {
		int width = 0;
		// Counts every measure of the page on the same row, including this one if it has already
		// been added.
		for (Measure measurePage : musicPageBean.measure) {
			if (measurePage.rows == measure.rows) {
				width += Integer.parseInt(measurePage.width);
			}
		}
		return width;
	}

	public void setNoteXY(MusicPageBean musicPageBean, Measure measure, int width) {
		for (Measure.Note note : measure.note) {
			// Each note takes the measure's number, row and page; x is the note's default-x plus
			// the row offset, scaled and then shifted by the left margin.
			note.measureNumber = Integer.parseInt(measure.number);
			if (musicType == finale_2) {
				float xNormal = Constant.finale.PDF_PAGE_MARG_LEFT_NORMAL;
				if (measure.page == 1 && measure.rows == 1) {
					xNormal = Constant.finale.PDF_PAGE_MARG_LEFT_FIRST;
				}
				if (note.defaultx != null) {
					note.x = floatToInt(((Integer.parseInt(note.defaultx) + width) * Constant.finale.PDF_ROWS_SCALES) + xNormal);

					if (measure.page == 1 && measure.rows == 1 && musicBean.part.measure.get(0).direction != null
								&& musicBean.part.measure.get(0).direction.get(0).directiontype != null
								&& musicBean.part.measure.get(0).direction.get(0).directiontype.size() > 0 && isSplit()) {
							note.x = note.x + 9;
					}
				}
				// Staff 1 notes sit on the upper staff y1, and all others on the lower staff y2.
				if ("1".equals(note.staff)) {
					note.y = measure.y1+20;
				} else {
					note.y = measure.y2+20;
				}


				note.width = floatToInt(Constant.sibelius.PDF_NODE_WIDTH);
				note.height = floatToInt(Constant.sibelius.PDF_CELL_HEIGHT);
			} else {
				float xNormal = Constant.sibelius.PDF_PAGE_MARG_LEFT_NORMAL;
				if (measure.page == 1 && measure.rows == 1) {
					xNormal = Constant.sibelius.PDF_PAGE_MARG_LEFT_FIRST;
				}
				if (note.defaultx != null) {
					note.x = floatToInt(((Integer.parseInt(note.defaultx) + width) * Constant.sibelius.PDF_ROWS_SCALES) + xNormal);
					if (measure.page == 1 && measure.rows == 1 && musicBean.part.measure.get(0).direction != null
							&& musicBean.part.measure.get(0).direction.get(0).directiontype != null
							&& musicBean.part.measure.get(0).direction.get(0).directiontype.size() > 0 && isSplit()) {
						note.x = note.x + 9;
					}
				}
				if ("1".equals(note.staff)) {
					note.y = measure.y1+10;
				} else {
					note.y = measure.y2+10;
				}


				note.width = floatToInt(Constant.sibelius.PDF_NODE_WIDTH);
				note.height = floatToInt(Constant.sibelius.PDF_CELL_HEIGHT);
			}
			//读取为自定义属性
			note.rows = measure.rows;
			note.page = measure.page;
			note.isSpecialNotes=false;
			if (note.grace != null) {
				//设置特殊音符
				note.isSpecialNotes=true;
			}
			setKeyName(note);
			note.noteType = Constant.NODETYPE.get(note.type);

			float _nodeDuration=0f;
			if(note.duration!=null){
				_nodeDuration=Float.parseFloat(note.duration);
			}

			// Duration 16 with divisions 8 at 80 bpm gives 1.5 s; half notes are further divided
			// by their NODETYPE value.
			note.playDuration = (60 / tempo) * (_nodeDuration / divisions);
			if (note.type != null && note.type.equals("half")) {
				note.playDuration /= Float.parseFloat(note.noteType);
			}
			note.backupDuration = measure.backup.duration;
			if (note.chord != null) {
				note.isChordNode = true;
			}
			note.isRest = false;
			if (note.rest != null) {
				note.isRest = true;
			}
			if (note.cue != null) {
				note.isCue = true;
			}
			// A note counts as a tie stop if any of its ties has type "stop".
			if (note.tie != null) {
				for (Measure.Note.Tie tie : note.tie) {
					if (tie.type != null && tie.type.equals("stop")) {
						note.isTieStop = true;
					}
				}
			}
		}
	}

	public void setKeyName(Measure.Note note) {
		if (note.pitch != null) {
			if (note.pitch != null && note.pitch.alter != null) {
				// Any alter above 0 appends "#" and any other value appends "b": step C, octave 4,
				// alter 1 gives "C4#".
				note.keyName = note.pitch.step + note.pitch.octave + (Integer.parseInt(note.pitch.alter) > 0 ? "#" : "b");
			} else {
				note.keyName = note.pitch.step + note.pitch.octave;
			}
			note.keyTone = Constant.KEYNAME.get(note.keyName);
		}
	}

	@Override
	public List<PageRect> getTrack() {
		if (pageRectList == null) {
			initTrack();
		}
		return pageRectList;
	}

	private void initTrack() {
		// With both start and end set, divided is switched on and the first cursor is recomputed.
		// Otherwise, for one-staff practice without a Constant range, only the first cursor is
		// cleared; in every other case divided is switched off.
		if (start != 0 && end != 0) {
			divided = true;
			dividedFirstRect = null;
		}else{
			if(!"0".equals(staff_2)&&Constant.start==0&& Constant.end==0){
				dividedFirstRect = null;
			}else{
				divided = false;
			}
		}
		pageRectList = new ArrayList<PageRect>();
		// Masks and a first cursor are computed only for one-staff practice or a Constant range;
		// otherwise pageRectList stays empty.
		boolean findXie = !"0".equals(staff_2)|| Constant.start!=0|| Constant.end!=0;
		if (findXie) {
			int i = 1;
			int dividedTemp=-1;
			for (MusicPageBean musicPageBean : listPage) {

				PageRect pageRect = new PageRect();
				pageRect.page = musicPageBean.page;
				List<RectF> rectList = new ArrayList<RectF>();
				pageRect.rectList = rectList;
				for (Measure measure : musicPageBean.measure) {
					if(dividedTemp==-1){
						dividedTemp=measure.page;
					}
					// 是否是区域播放。
					if (end != 0 && ((i < start || i > end))) {

						RectF rect = new RectF(measure.x1, measure.y1, (measure.x1 + measure.widthScales1), (measure.y1 + measure.heightScales1));
						rectList.add(rect);

						RectF rect1 = new RectF(measure.x2, measure.y2, (measure.x2 + measure.widthScales2), (measure.y2 + measure.heightScales2));
						rectList.add(rect1);

					} 
					else {
						
						boolean Qing=true;
						//首次出现音符的地方
						if(dividedFirstRect==null){
							// In one-staff practice without a range, the first cursor goes to the
							// first measure found in the other staff's map: staff "1" checks the
							// left map and staff "2" the right map.
							if (!"0".equals(staff_2) && Constant.start == 0 && Constant.end == 0) {
								Qing=false;
								String num=measure.number;
								if("1".equals(staff_2)&&availableLeftNoteMeasureNumbers.containsKey(num)){
									Qing=true;
								}else if("2".equals(staff_2)&&availableRightNoteMeasureNumbers.containsKey(num)){
									Qing=true;
								}
							}
						}

						if (dividedFirstRect == null&&Qing) {
							dividedFirstRect = new Rect();
							dividedFirstRect.left = measure.x1;
							dividedFirstRect.right = measure.x1 + 3;
							// Centres a 3-pixel bar two cells plus the gap tall inside the
							// measure's combined mask: y1 100, y2 200 and height 80 span 180, and
							// a target of 150 gives delta 15, so the bar runs 115 to 265.
							int shouldHeight = Constant.finale.PDF_CELL_HEIGHT * 2 + Constant.finale.PDF_CELL_MARG;
							int currentHeight = measure.y2 + measure.heightScales2 - measure.y1;
							int delta = (currentHeight - shouldHeight) / 2;
							dividedFirstRect.top = measure.y1 + delta;
							dividedFirstRect.bottom = measure.y2 + measure.heightScales2 - delta;
							dividedFirstRectInPageNumber = measure.page;
							// When the first measure listed sits on JSON page 1, the stored page
							// number is reduced by one.
							if (dividedTemp ==1 ) {
								dividedFirstRectInPageNumber = dividedFirstRectInPageNumber - 1;
							}
							dividedFirstRectInHeight = measure.y1 - Constant.finale.PDF_ROWS_MARG;
							if (dividedFirstRectInHeight < 0) {
								dividedFirstRectInHeight = 0;
							}
						}
					}

					i++;
				}
				pageRectList.add(pageRect);
			}
			// divided is switched on here only once a first cursor has been found.
			if (!"0".equals(staff_2) && Constant.start == 0 && Constant.end == 0 && dividedFirstRect != null) {
				divided = true;
			}
		}
	}
	private boolean isSplit() {
		return false;
	}
}
