/*
 * Builds the event sequence for playback. It turns the first beats into numbered countdown events,
 * puts a cursor event before each note event and drops rest notes, then merges lists sorted by
 * ascending time, grouping events with the same time into a ComplexEvent. It also offers note
 * checks used for scoring and debug logging. Static state is shared across calls: the second
 * countdown beat is kept for getCountdownEvent2(), index numbers the note lines in the log, and
 * wantDebug gates all logging.
 */
package com.lordator.happyzebra.activity.musicplay.xml;

import android.os.SystemClock;
import android.util.Log;

import com.lordator.happyzebra.activity.musicplay.xml.event.BaseEvent;
import com.lordator.happyzebra.activity.musicplay.xml.event.BeatEvent;
import com.lordator.happyzebra.activity.musicplay.xml.event.ComplexEvent;
import com.lordator.happyzebra.activity.musicplay.xml.event.CountdownEvent;
import com.lordator.happyzebra.activity.musicplay.xml.event.CountdownEvent2;
import com.lordator.happyzebra.activity.musicplay.xml.event.CursorEvent;
import com.lordator.happyzebra.activity.musicplay.xml.event.Note;
import com.lordator.happyzebra.activity.musicplay.xml.event.NoteEvent;
import com.lordator.happyzebra.activity.musicplay.xml.event.OffsetEvent;
import com.lordator.happyzebra.activity.musicplay.xml.event.OverEvent;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class EventUtils {

	public static final String TAG = "EventUtils";

	private static final String TYPE_NOTE = "note";
	private static final String TYPE_BEAT = "beat";
	private static final String TYPE_CURSOR = "cursor";
	private static final String TYPE_OFFSET = "offset";
	private static final String TYPE_COUNTDOWN = "countdown";
	private static final String TYPE_OVER = "over";
	private static final String TYPE_COMPLEX = "complex";
	private static final String TYPE_UNKNOWN = "unkonw";
	/**
	 * Reset by each merge and bumped by getEventInfo for each note event, so note log lines are
	 * numbered from the last merge.
	 */
	private static int index = 0;

	public static boolean wantDebug = false;
	public static boolean isKalaMode = false;

	// 第二层倒计时
	private static CountdownEvent2 countdownEvent2;

	/**
	 * 获取NoteEvent的持续时间(Duration)
	 *
	 * @param event
	 * @return
	 */
	public static long getNoteEventDuration(NoteEvent event) {
		// Takes the longest note duration; an event with no notes yields 0.
		long maxDuration = 0;
		List<Note> notes = event.getNotes();
		for (Note note : notes) {
			maxDuration = Math.max(maxDuration, note.getDuration());
		}
		return maxDuration;
	}

	/**
	 * Example: time 1000 with notes of 250 and 500 ends at 1500.
	 */
	public static long getNoteEventOverTime(NoteEvent noteEvent) {
		return noteEvent.getTime() + getNoteEventDuration(noteEvent);
	}

	public void isKalaMusicMode(boolean showKala) {
		isKalaMode = showKala;
	}

	/***
	 * 将数据转换为BaseEvent
	 *
	 * @param beatEvents
	 *            BeatEvent数据
	 * @return
     */
	public static List<BaseEvent> generateCountDownEventsToBeatEvents(ReadyBean rb, List<BeatEvent> beatEvents) {
		// The first rb.countdownTime beats become CountdownEvents numbered 1 upward and are
		// removed from the caller's list; the rest pass through unchanged. Example: countdownTime
		// 4 and six beats give countdowns 1 to 4 (the 4th marked last), then two beats. A count of
		// zero or less converts nothing.
		List<BaseEvent> events = new LinkedList<BaseEvent>();
		// A countdown of fewer than two beats has none; the last score's must not stay.
		countdownEvent2 = null;
		Iterator<BeatEvent> it = beatEvents.iterator();
		int index = 0;

		while (it.hasNext()) {
			BeatEvent curBeatEvent = it.next();
			// 倒计时的数量
			if (index < rb.countdownTime) {
				CountdownEvent ce = new CountdownEvent(rb, curBeatEvent, (index + 1));
				events.add(ce);
				it.remove();
				// 滑块最后一个
				if (index == rb.countdownTime - 1) {
					ce.setLastCountdown(true);
				}
				// The second beat also backs the second countdown layer, read later through
				// getCountdownEvent2().
				if (index == 1) {
					countdownEvent2 = new CountdownEvent2(rb, curBeatEvent);
				}
				index++;
			} else {
				events.add(curBeatEvent);
			}
		}
		return events;
	}

	/**
	 * Same as the variant above, but the numbers run down: a countdownTime of 4 yields 4, 3, 2, 1.
	 */
	public static List<BaseEvent> generateCountDownEventsToBeatEvents2(ReadyBean rb, List<BeatEvent> beatEvents) {
		List<BaseEvent> events = new LinkedList<BaseEvent>();
		// A countdown of fewer than two beats has none; the last score's must not stay.
		countdownEvent2 = null;
		Iterator<BeatEvent> it = beatEvents.iterator();
		int index = 0;
		int countdownTime = rb.countdownTime;

		while (it.hasNext()) {
			BeatEvent curBeatEvent = it.next();
			// 倒计时的数量
			if (index < rb.countdownTime) {
				CountdownEvent ce = new CountdownEvent(rb, curBeatEvent, countdownTime);
				events.add(ce);
				it.remove();
				// 滑块最后一个
				if (index == rb.countdownTime - 1) {
					ce.setLastCountdown(true);
				}
				if (index == 1) {
					countdownEvent2 = new CountdownEvent2(rb, curBeatEvent);
				}
				countdownTime--;
				index++;
			} else {
				events.add(curBeatEvent);
			}
		}
		return events;
	}

	/**
	 * 第二层倒计时
	 *
	 * @return
	 */
	public static CountdownEvent2 getCountdownEvent2() {
		return countdownEvent2;
	}

	/**
	 * 生成游标和移除无效音符
	 *
	 * @param noteEvents
	 * @return
     */
	public static List<BaseEvent> generateCursorAndRemoveInvalidNote(List<NoteEvent> noteEvents) {
		// Each note event is preceded by a CursorEvent built from the previous and current note
		// events. The note event itself is kept only if a non-rest note survives, so a cursor can
		// stand without its note. Empty input gives an empty list.
		List<BaseEvent> result = new LinkedList<BaseEvent>();
		CursorEvent ce = null;
		NoteEvent preNoteEvent = null;
		for (NoteEvent ne : noteEvents) {
			ce = new CursorEvent(preNoteEvent, ne);
			result.add(ce);
			if (checkAndRemoveInvalidNote(ne)) {
				result.add(ne);
			}
			preNoteEvent = ne;
		}
		// 标记最后一个noteEvent
		if (!result.isEmpty()) {
			// Scanning backwards flags only the last surviving note event, skipping trailing
			// cursors.
			for (int i = result.size() - 1; i >= 0; i--) {
				BaseEvent be = result.get(i);
				if (be instanceof NoteEvent) {
					((NoteEvent) be).setLastEvent(true);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 过滤无效音符
	 *
	 * @param noteEvent
	 * @return 是否还有有效音符
     */
	public static boolean checkAndRemoveInvalidNote(NoteEvent noteEvent) {
		// Rests (note value 0) are removed in place from the event's own list; the return value
		// says whether any notes remain.
		List<Note> notes = noteEvent.getNotes();
		Iterator<Note> it = notes.iterator();
		while (it.hasNext()) {
			Note note = it.next();
			if (note.note == 0) {
				it.remove();
			}
		}
		return !notes.isEmpty();
	}

	/***
	 * 将两个按时间升序排列的事件列表合并成一个LinkedList，同时发生的事件合并为ComplexEvent
	 *
	 * @param list1
	 * @param list2
	 * @return
	 */
	public static <T extends BaseEvent> LinkedList<BaseEvent> mergeOrderedAscending(LinkedList<BaseEvent> list1, List<T> list2) {
		// Both lists must already be sorted by ascending time; neither is modified. When times
		// tie, a ComplexEvent is started from the list2 event and collects the list1 event on a
		// later pass. Example: list1 at 0 and 100, list2 at 100 and 200 gives 0, complex(100,
		// 100), 200.
		logcat("mergeOrderedAscending----------start-----------------");
		index = 0;
		if (list1 == null || list2 == null) {
			throw new IllegalArgumentException("null parameter");
		}
		LinkedList<BaseEvent> result = new LinkedList<BaseEvent>();
		if (list1.isEmpty()) {
			result.addAll(list2);
		} else if (list2.isEmpty()) {
			result.addAll(list1);
		} else {
			BaseEvent event1 = null;
			BaseEvent event2 = null;
			Iterator<BaseEvent> it1 = list1.iterator();
			Iterator<T> it2 = list2.iterator();
			ComplexEvent curComplexEvent = null;
			event1 = (it1.hasNext() ? it1.next() : null);
			event2 = (it2.hasNext() ? it2.next() : null);
			while (event1 != null && event2 != null) {
				// 可能出现同时发生的事件，合并为一个ComplexEvent
				if (curComplexEvent != null) {
					// While a group is open, events from list2 with the same time join it before
					// those from list1. Once neither matches, the group is closed and normal
					// merging resumes.
					if (compareEventTime(curComplexEvent, event2) == 0) {
						curComplexEvent.addEvent(event2);
						event2 = (it2.hasNext() ? it2.next() : null);
						continue;
					} else if (compareEventTime(curComplexEvent, event1) == 0) {
						curComplexEvent.addEvent(event1);
						event1 = (it1.hasNext() ? it1.next() : null);
						continue;
					} else {
						logcatEvent(curComplexEvent);
						curComplexEvent = null;
					}
				}

				int compRet = compareEventTime(event1, event2);
				if (compRet < 0) {
					logcatEvent(event1);
					result.add(event1);
					event1 = (it1.hasNext() ? it1.next() : null);
				} else if (compRet == 0) {
					// event1 is deliberately not advanced here; the next pass adds it to this
					// group through the branch above.
					curComplexEvent = new ComplexEvent(event2);
					result.add(curComplexEvent);
					event2 = (it2.hasNext() ? it2.next() : null);
				} else {
					logcatEvent(event2);
					result.add(event2);
					event2 = (it2.hasNext() ? it2.next() : null);
				}
			}

			// Once one list runs out, the rest of the other is appended. Only its leading events
			// can still join the open group; after the group closes, every event is added on its
			// own.
			if (event1 != null) {
				do {
					if (curComplexEvent != null) {
						if (compareEventTime(curComplexEvent, event1) == 0) {
							curComplexEvent.addEvent(event1);
						} else {
							logcatEvent(curComplexEvent);
							curComplexEvent = null;
							logcatEvent(event1);
							result.add(event1);
						}
					} else {
						logcatEvent(event1);
						result.add(event1);
					}
					event1 = (it1.hasNext() ? it1.next() : null);
				} while (event1 != null);
			} else if (event2 != null) {
				do {
					if (curComplexEvent != null) {
						if (compareEventTime(curComplexEvent, event2) == 0) {
							curComplexEvent.addEvent(event2);
						} else {
							logcatEvent(curComplexEvent);
							curComplexEvent = null;
							logcatEvent(event2);
							result.add(event2);
						}
					} else {
						logcatEvent(event2);
						result.add(event2);
					}
					event2 = (it2.hasNext() ? it2.next() : null);
				} while (event2 != null);
			}
			logcat("mergeOrderedAscending----------end-----------------");
		}
		return result;
	}

	public static int compareEventTime(BaseEvent lhs, BaseEvent rhs) {
		// Uses explicit comparisons rather than subtracting, so large long times cannot overflow
		// an int result.
		return lhs.getTime() < rhs.getTime() ? -1 : (lhs.getTime() > rhs.getTime() ? 1 : 0);
	}

	public static boolean isMidiNoteEvent(NoteEvent e) {
		// True as soon as any note is non-zero; an event with no notes gives false.
		boolean midiNoteEvent = false;
		List<Note> notes = e.getNotes();
		for (Note note : notes) {
			//不等于0，说明为midi 音符
			if(note.note != 0) {
				midiNoteEvent = true;
				break;
			}
		}
		return midiNoteEvent;
	}

	/**
	 * 删除第一个CursorEvent或NoteEvent之前的CountdownEvent
	 *
	 * @param events
     * @return
     */
	public static long removeFrontUntilCursorOrNoteEvent(LinkedList<BaseEvent> events) {
		// Removes CountdownEvents until the first cursor or note event and stops there. Events of
		// other types before that point stay in place.
		long dur = 0;
		Iterator<BaseEvent> it = events.iterator();
		BaseEvent be = null;
		while (it.hasNext()) {
			be = it.next();
			if (be instanceof CursorEvent || be instanceof NoteEvent) {
				break;
			} else if (be instanceof CountdownEvent) {
				it.remove();
			}
		}
		return dur;
	}

	/**
	 * 判断ComplexEvent 中 是否含NoteEvent
	 *
	 * @param event
	 * @return
	 */
	public static boolean isNoteEventInComplexEvent(ComplexEvent event) {
		// Checks only the group's direct members; a ComplexEvent nested inside is not searched.
		List<BaseEvent> events = event.getEvents();
		for (BaseEvent e : events) {
			if (e instanceof NoteEvent) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断ComplexEvent 中 是否含CursorEvent
	 *
	 * @param event
	 * @return
	 */
	public static boolean isCursorEventInComplexEvent(ComplexEvent event) {
		List<BaseEvent> events = event.getEvents();
		for (BaseEvent e : events) {
			if (e instanceof CursorEvent) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Builds a one-line debug description for each event type. A ComplexEvent lists its members
	 * recursively. For note events the trailing ", " is trimmed and the shared index advances.
	 */
	public static String getEventInfo(BaseEvent aEvent) {
		String ret;
		if (aEvent instanceof NoteEvent) {
			NoteEvent ne = (NoteEvent) aEvent;
			StringBuilder sb = new StringBuilder(TYPE_NOTE);
			sb.append(", index:").append(index);
			sb.append(", time:").append(aEvent.getTime());
			sb.append(", size:").append(ne.getNotes().size());
			sb.append(", notes:");
			for (Note note : ne.getNotes()) {
				sb.append("(");
				sb.append("note:").append(note.note);
				sb.append(", integralFlag:").append(note.integralFlag);
				sb.append(", staff:").append(note.staff);
				sb.append(", duration:").append(note.getDuration());
				sb.append(")");
				sb.append(", ");
			}
			String sTmp = sb.toString();
			ret = sTmp.substring(0, sTmp.length() - 2);
			index++;
		} else if (aEvent instanceof BeatEvent) {
			BeatEvent be = (BeatEvent) aEvent;
			Note n = be.getNote();
			ret = TYPE_BEAT + ", time:" + aEvent.getTime() + ", note:" + n.note + ", duration:" + n.getDuration();
		} else if (aEvent instanceof CursorEvent) {
			ret = TYPE_CURSOR + ", time:" + aEvent.getTime();
		} else if (aEvent instanceof OffsetEvent) {
			ret = TYPE_OFFSET + ", time:" + aEvent.getTime();
		} else if (aEvent instanceof CountdownEvent) {
			ret = TYPE_COUNTDOWN + ", time:" + aEvent.getTime();
		} else if (aEvent instanceof ComplexEvent) {
			ComplexEvent ce = (ComplexEvent) aEvent;
			StringBuffer sb = new StringBuffer(TYPE_COMPLEX);
			for (BaseEvent e : ce.getEvents()) {
				sb.append(",").append(getEventInfo(e));
			}
			ret = sb.toString();
		} else if (aEvent instanceof OverEvent) {
			ret = TYPE_OVER;
		} else {
			ret = TYPE_UNKNOWN;
		}

		return ret;
	}

	/***
	 * 打印log for event
	 * @param msg
     */
	public static void logcat(String msg) {
		// The message is sent only when wantDebug is set.
		if (wantDebug)
			Log.d(TAG, "msg:" + msg);
	}

	/***
	 * 打印log Showing info for event
	 * @param aEvent
     */
	public static void logcatEvent(BaseEvent aEvent) {
		// The description is built only when debugging, so index advances only then.
		if (wantDebug)
			Log.d(TAG, getEventInfo(aEvent));
	}

	/**
	 * remove invalid midi event for all the timeout
	 * 
	 * @param midiNoteQue
	 * @param timeout
	 *            ,removes the events whose time differs from the current time by more than timeout
	 */
	public static void removeInvalidMidiNoteForDuration(LinkedList<MidiNote> midiNoteQue, long timeout) {
		Iterator<MidiNote> it = midiNoteQue.iterator();
		MidiNote mn = null;
		// Timestamps are compared as uptime milliseconds. The absolute value means notes stamped
		// too far in the future are dropped as well. Example: timeout 300, now 10000, a note at
		// 9600 is removed.
		long curTime = SystemClock.uptimeMillis();
		while (it.hasNext()) {
			mn = it.next();
			//移除超过时间戳的事件
			if (Math.abs(curTime - mn.time) > timeout) {
				it.remove();
			}
		}
	}

	/**
	 * 判断音符是否无效
	 * 
	 * @param note
	 * @return
	 */
	public static boolean isInvalidNote(Note note) {
		// A note value of 0 marks a rest.
		return note.note == 0;
	}

	/**
	 * 判断音符是否是是评分音符，rest音符不被评分
	 * 
	 * @param noteEvent
	 * @return
	 */
	public static boolean isScoreNoteEvent(NoteEvent noteEvent) {
		// An event is scored unless every note is a rest or has integralFlag 1. An empty note list
		// makes restCount equal to size (both 0), so it is not scored.
		boolean isScoreNoteEvent = true;
		List<Note> notes = noteEvent.getNotes();
		int noteSize = notes.size();
		int restCount = 0;
		for (Note note : notes) {
			if (note.note == 0) {
				restCount++;
			} else {
				/* integralFlag为1的音符不参与评分 */
				int isJudge = note.integralFlag;
				if (isJudge == 1) {
					restCount++;
				}
			}
		}

		/* 如果都是不评分的音符，判断为非评分音符 */
		if (restCount == noteSize) {
			isScoreNoteEvent = false;
		}
		return isScoreNoteEvent;
	}

	/* 获取一个音符中评分音符的总数,默认动画 */
	public static int getScoreCount(NoteEvent event, boolean shouldShowLeftDefaultCursor,
			boolean shouldShowRightDefaultCursor) {
		List<Note> notes = event.getNotes();
		return getScoreCount(notes, shouldShowLeftDefaultCursor, shouldShowRightDefaultCursor);
	}

	/* 评分音符不包括休止符 */
	public static int getScoreCount(List<Note> notes, boolean shouldShowLeftDefaultCursor,
			boolean shouldShowRightDefaultCursor) {
		// Counts at most two hands: one for any judgeable non-rest note with integralFlag other
		// than 1 on staff "1" while the right default cursor is off, and one for such a note on
		// staff "2" while the left default cursor is off. Null or empty input gives 0.
		int scoreCount = 0;
		boolean leftshowflag = false;
		boolean rightshowflag = false;
		if (notes != null && !notes.isEmpty()) {
			for (Note note : notes) {
				/* 不用默认动画的，将进行评分 */
				if (note.isCanBeJudeg) {
					if (note.note != 0) {
						int isJudge = note.integralFlag;
						if (isJudge != 1) {
							if ("1".equals(note.staff)) {
								if (!shouldShowRightDefaultCursor) {
									leftshowflag = true;
								}
							} else if ("2".equals(note.staff)) {
								if (!shouldShowLeftDefaultCursor) {
									rightshowflag = true;
								}
							}
						}
					}
				}
			}
			if (leftshowflag)
				scoreCount++;
			if (rightshowflag)
				scoreCount++;
		}
		return scoreCount;
	}

	/* 判断一组音符中是否有需要评分的音符 */
	public static boolean shouldScore(List<Note> notes) {
		// Stops at the first non-rest note whose integralFlag is not 1; an empty list gives false.
		boolean shouldScore = false;
		for (Note note : notes) {
			if (note.note != 0) {
				int isJudge = note.integralFlag;
				if (isJudge != 1) {
					shouldScore = true;
					break;
				}
			}
		}
		return shouldScore;
	}

	/**
	 * 获取有效音符数量
	 * 
	 * @param notes
	 * @return
	 */
	public static int getValidCount(List<Note> notes) {
		// Counts non-rest notes; null or empty input gives 0.
		int count = 0;
		if (notes != null && !notes.isEmpty()) {
			for (Note note : notes) {
				if (note.note != 0) {
					count++;
				}
			}
		}
		return count;
	}
}
