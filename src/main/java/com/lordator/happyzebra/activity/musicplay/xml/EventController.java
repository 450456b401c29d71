/*
 * Plays a score by stepping through a time-ordered queue of note, beat, cursor, offset, countdown
 * and over events, splitting the work over four handlers. The event thread takes each event from
 * the queue and schedules the next one through EventTimeTracker. The note thread plays sounds, and
 * the background thread matches incoming MIDI keys against the expected notes and counts errors
 * and warnings. The main-thread handler moves the cursor, scrolls the page, paints masks and
 * reports state changes to OnStateChangedListener. Callers load events between updateEventsStart
 * and updateEventsEnd, set the mode before startPlaying, and finish with resetState or release.
 */
package com.lordator.happyzebra.activity.musicplay.xml;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

import com.lordator.happyzebra.activity.musicplay.MusicPlayActivity;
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
import com.lordator.happyzebra.xml.MusicXmlImpl;
import com.lordator.happyzebra.xml.musicbean.Constant;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

/**
 * No field here is synchronized or volatile, yet mode, isResumed, isWaitMidi,
 * currentNoteEventForCheck and the counters are touched from the event, background, note and main
 * threads; each handler only guarantees ordering among its own messages.
 */
public class EventController {

    private static final String TAG = "EventController";

    /**
     * Codes are only compared inside the handler they are sent to: the 80s go to the event thread,
     * 100 and 104 to the note thread, the 150s and 1000 to the main thread, and the 200s to the
     * background thread.
     */
    private static final int MSG_EVENT_NEXT = 80;
    private static final int MSG_EVENT_RELEASE = 86;
    private static final int MSG_EVENT_UPDATE_VELOCITY = 85;

    private static final int MSG_VIEW_PDF_OFFSET = 150;
    private static final int MSG_VIEW_CURSOR_OFFSET = 151;
    private static final int MSG_VIEW_MASK_CLEAR = 152;
    private static final int MSG_VIEW_MASK_WARNING = 153;
    private static final int MSG_VIEW_MASK_ERROR = 154;
    private static final int MSG_VIEW_REFRESH = 155;
    private static final int MSG_VIEW_COUNTDOWN = 156;
    private static final int MSG_STATE_START = 157;
    private static final int MSG_STATE_RESUME = 158;
    private static final int MSG_STATE_PAUSE = 159;
    private static final int MSG_STATE_RESET = 160;
    private static final int MSG_STATE_OVER = 161;
    /**
     * Static, so every instance sees the same value; true drops staff "2" notes from scoring, lamp
     * lighting and recognition checks, as rightUncheck does for staff "1".
     */
    public static boolean leftUncheck = false; // 画面左手的勾 false勾上 true去掉勾
    public static boolean rightUncheck = false; // 画面右手的勾 false勾上 true去掉勾
    /**
     * Held weakly so a finished activity can be collected; every use fetches it again, and
     * isCanceled stops main-thread and background work once it is gone or finishing.
     */
    private WeakReference<MusicPlayActivity> activityWeakRef;
    private HandlerThread eventThread;
    private Handler eventHandler;
    private HandlerThread noteThread;
    private Handler noteOnHandler;
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    private Handler viewHandler;

    private static final int MSG_REQUEST_CORRECTION = 200;
    private static final int MSG_MIDI_CORRECTION = 201;
    private static final int MSG_MIDI_CORRECTION_WAIT = 202;
    private static final int MSG_MIDI_RECOGNITION = 203;
    private static final int MSG_BACKGROUND_WORK_RESET = 204;
    private static final int MSG_VIEW_COUNTDOWN_CLEAR = 1000;// view界面上数字移除

    public static final int MODE_RECOGNITION = 0;
    public static final int MODE_CORRECTION = 1;
    public static final int MODE_AUDITION = 2;
    public static final int MODE_KALATION = 5;
    /**
     * Changed only by setMode, which refuses while a run is started; the mode decides whether
     * events follow the music clock or wait for played keys.
     */
    private int mode = MODE_RECOGNITION;
    /**
     * Reloaded from the activity in performStart, so a value set through setMode is overwritten at
     * start; while true, correction and karaoke stop at each note event until matching keys
     * arrive.
     */
    private boolean isWaitMidi = false;
    private boolean isKalaMusic = false;
    /**
     * Schedules MSG_EVENT_NEXT on the event handler at each event's time and is started, paused,
     * resumed and ended together with playback.
     */
    private EventTimeTracker eventTimeTracker = new EventTimeTracker();
    /**
     * These three karaoke values are copied from the activity in performStart and passed unchanged
     * to eventTimeTracker.kala.
     */
    private int kalaTimeShiftCount = -1; // 卡拉移动时间
    private int dividedKalaMp3Time = 0; // MP3卡拉时间
    private int kalaWeakDurationMargin = 0; // 卡拉计算的时间
    Timer timer = new Timer();

    private static final int MSG_MUSIC_WORK_RESET = 104;
    /**
     * Age passed to EventUtils.removeInvalidMidiNoteForDuration to prune collected keys in
     * wait-for-MIDI mode.
     */
    private static final int TIME_INVALID_MIDI_NOTE = 200;

    /**
     * Delay used for the mask refresh after a pause or a page change.
     */
    public static final int VIEW_REFRESH_DELAY = 750;
    /**
     * Fallback delay for cursor moves when no cursorDelay is set.
     */
    private static final int DELAY_CURSOR_EVENT = 160;
    private static final int MSG_NOTE_ON = 100;

    /**
     * Zero-based page; it is written on the main thread by moveCursor and read by the refresh
     * helpers when they build their messages.
     */
    private int currentPagePosition;
    /**
     * totalCount adds EventUtils.getScoreCount per note event, while errCount and warningCount
     * grow by at most one per hand per checked event; getCorrectCount subtracts the two from
     * totalCount.
     */
    private int totalCount;
    private int errCount, warningCount;
    /**
     * isResumed means events are being scheduled, isStarted means a run is in progress until it
     * ends or is reset, and isResetting blocks start, resume and pause until both worker threads
     * confirm the reset.
     */
    private boolean isResumed;
    private boolean isStarted;
    private boolean isResetting;
    public OnStateChangedListener onStateChangedListener;

    /**
     * The three HandlerThreads start at once and keep running until release quits them; the view
     * handler uses the main looper, so all listener and activity UI calls from it run on the UI
     * thread.
     */
    public EventController(MusicPlayActivity activity) {
        activityWeakRef = new WeakReference<MusicPlayActivity>(activity);

        eventThread = new HandlerThread("event", Process.THREAD_PRIORITY_FOREGROUND);
        eventThread.start();
        eventHandler = new Handler(eventThread.getLooper(), eventCallback);

        viewHandler = new Handler(Looper.getMainLooper(), viewCallback);

        noteThread = new HandlerThread("note", Process.THREAD_PRIORITY_AUDIO);
        noteThread.start();
        noteOnHandler = new Handler(noteThread.getLooper(), noteCallback);

        backgroundThread = new HandlerThread("correction", Process.THREAD_PRIORITY_BACKGROUND);
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper(), backgroundCallback);
    }

    /**
     * Runs on the main thread and turns queued view messages into activity calls; it keeps the two
     * reset flags used by the reset handshake.
     */
    private Handler.Callback viewCallback = new Handler.Callback() {
        private boolean isCorrectionResetCompleted = false;
        private boolean isMusicResetCompleted = false;

        @Override
        public boolean handleMessage(Message msg) {
            MusicPlayActivity activity = activityWeakRef.get();
            // Every message is dropped once the activity is gone or finishing, including
            // MSG_STATE_RESET, so a reset started then never calls onStateReset.
            if (isCanceled()) {
                return false;
            }

            switch (msg.what) {
                case MSG_VIEW_PDF_OFFSET: {
                    // Offsets arriving while paused are dropped; performOffsetEvent also stores
                    // the event in currentOffsetEvent, and performResume sends it again.
                    if (msg.obj != null && msg.obj instanceof OffsetEvent && isResumed) {
                        offsetPdf(activity, (OffsetEvent) msg.obj);
                    }
                    break;
                }
                case MSG_VIEW_CURSOR_OFFSET:
                    moveCursor(activity, (CursorEvent) msg.obj);
                    break;
                // arg1 is MSG_MUSIC_WORK_RESET or MSG_BACKGROUND_WORK_RESET and tells which worker
                // thread has finished its reset.
                case MSG_STATE_RESET:
                    resetCompleted(msg.arg1);
                    break;
                // For the three mask messages arg1 carries the one-based page from the NoteEvent,
                // and the helpers below subtract one.
                case MSG_VIEW_MASK_CLEAR: {
                    if (msg.obj != null && msg.obj instanceof Note) {
                        Note note = (Note) msg.obj;
                        clearMask(activity, msg.arg1, note);
                    }
                    break;
                }
                case MSG_VIEW_MASK_WARNING: {
                    if (msg.obj != null && msg.obj instanceof Note) {
                        Note note = (Note) msg.obj;
                        addWarningMask(activity, msg.arg1, note);
                    }
                    break;
                }
                case MSG_VIEW_MASK_ERROR: {
                    if (msg.obj != null && msg.obj instanceof Note) {
                        Note note = (Note) msg.obj;
                        addErrorMask(activity, msg.arg1, note);
                    }
                    break;
                }
                case MSG_VIEW_REFRESH:
                    refreshMask(activity, msg.arg1);
                    break;
                case MSG_VIEW_COUNTDOWN:// 开始显示数字
                    refreshCountdown(activity, ((CountdownEvent) msg.obj).getText(),
                            ((CountdownEvent) msg.obj).getCountDownRect());
                    break;
                case MSG_VIEW_COUNTDOWN_CLEAR: // 不显示数字了
                    refreshCountdown(activity, null, null);
                    break;
                // Start, resume and over are sent here so the listener runs on the main thread;
                // pause is delivered directly by performPause instead.
                case MSG_STATE_START:
                    if (onStateChangedListener != null) {
                        onStateChangedListener.onStateStartPlaying();
                    }
                    break;
                case MSG_STATE_RESUME:
                    if (onStateChangedListener != null) {
                        onStateChangedListener.onStateResumePlaying();
                    }
                    break;
                case MSG_STATE_PAUSE:
                    if (onStateChangedListener != null) {
                        onStateChangedListener.onStatePausePlaying();
                    }
                    break;
                case MSG_STATE_OVER:
                    if (onStateChangedListener != null) {
                        onStateChangedListener.onStateCompleted();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }

        private void offsetPdf(MusicPlayActivity activity, OffsetEvent event) {
            activity.offsetPdf(event.getPage() - 1, event.getOffsetY());
        }

        // The cursor page is one-based and becomes zero-based here; on a page change the page
        // being left is repainted at once, and because currentPagePosition is updated only
        // afterwards, the delayed refresh queued by performViewRefreshDelayed is also for that old
        // page.
        private void moveCursor(MusicPlayActivity activity, CursorEvent event) {
            int newPage = event.getPage() - 1;
            activity.moveCursor(newPage, event.getCursorRect());

            if (newPage != currentPagePosition) {
                activity.refreshMask(currentPagePosition);// 界面重画
                performViewRefreshDelayed();
            }

            currentPagePosition = newPage;
        }

        private void addErrorMask(MusicPlayActivity activity, int page, Note note) {
            activity.addErrorMask(page - 1, note);
        }

        private void addWarningMask(MusicPlayActivity activity, int page, Note note) {
            activity.addWarningMask(page - 1, note);
        }

        private void clearMask(MusicPlayActivity activity, int page, Note note) {
            activity.clearMask(page - 1, note);
        }

        private void refreshMask(MusicPlayActivity activity, int page) {
            activity.refreshMask(page);
        }

        private void refreshCountdown(MusicPlayActivity activity, String text, RectF rect) {
            activity.refreshCountdown(text, rect);
        }

        // Reset finishes only after both the note and background threads have replied, in either
        // order; the flags and isResetting are then cleared so the next reset and start work
        // again.
        private void resetCompleted(int from) {
            if (from == MSG_MUSIC_WORK_RESET) {
                isMusicResetCompleted = true;
            } else if (from == MSG_BACKGROUND_WORK_RESET) {
                isCorrectionResetCompleted = true;
            }

            if (isMusicResetCompleted && isCorrectionResetCompleted) {
                // 全部控制器都预重置完毕
                if (onStateChangedListener != null) {
                    onStateChangedListener.onStateReset();
                }

                isMusicResetCompleted = false;
                isCorrectionResetCompleted = false;
                isResetting = false;
            }
        }

    };

    /**
     * Kept in ascending time order by the EventUtils merges, so the head is always the next event;
     * the event thread polls it, while the setters, performOverEvent and performReset replace or
     * clear it.
     */
    public LinkedList<BaseEvent> eventSequence = new LinkedList<BaseEvent>();

    /**
     * Runs on the background thread, which owns both collected-key lists; note checks and incoming
     * keys are handled in one queue, so a check sees only the keys that arrived before it.
     */
    private Handler.Callback backgroundCallback = new Handler.Callback() {
        // Correction keeps timed key presses until they are matched or too old; the second list
        // holds keys pressed since the last successful match in recognition and wait-for-MIDI
        // modes.
        private LinkedList<MidiNote> inputMidiNotesForCorrection = new LinkedList<MidiNote>();// 打谱的midi数据集合
        private LinkedList<MidiNote> inputMidiNotesForRecognition = new LinkedList<MidiNote>();// 无实例的midi数据集合

        @Override
        public boolean handleMessage(Message msg) {
            if (isCanceled()) {
                return false;
            }

            switch (msg.what) {
                case MSG_REQUEST_CORRECTION:
                    if (msg.obj != null && msg.obj instanceof NoteEvent) {// 纠正
                        checkNoteForCorrection((NoteEvent) msg.obj);
                    }
                    break;
                case MSG_MIDI_CORRECTION:
                case MSG_MIDI_CORRECTION_WAIT:
                case MSG_MIDI_RECOGNITION:// 输入音符
                    // isResumed is checked again because a pause can happen between the public
                    // receiveMidiNote posting a key and this handler running; all three codes are
                    // handled alike, and the branch depends on the current mode.
                    if (isResumed && msg.obj != null && msg.obj instanceof MidiNote) {
                        receiveMidiNote((MidiNote) msg.obj);// 添加音符
                    }
                    break;
                case MSG_BACKGROUND_WORK_RESET:
                    clear();
                    notifyReset(MSG_BACKGROUND_WORK_RESET);
                    break;
            }

            return false;
        }

        private void receiveMidiNote(MidiNote midiNote) {
            // In correction and karaoke without waiting, keys are only stored; the delayed
            // MSG_REQUEST_CORRECTION check scores them against the expected notes.
            if (mode == MODE_CORRECTION|| mode == MODE_KALATION) {// 纠正模式
                if(isWaitMidi) {
                    // Keys older than TIME_INVALID_MIDI_NOTE are pruned before the new key is
                    // added, so only keys pressed close together can complete a chord.
                    EventUtils.removeInvalidMidiNoteForDuration(inputMidiNotesForRecognition, TIME_INVALID_MIDI_NOTE);
                    inputMidiNotesForRecognition.add(midiNote);

                    if (currentNoteEventForCheck != null && checkNoteForRecognition(currentNoteEventForCheck, inputMidiNotesForRecognition)) {
                        // Clearing the note thread also stops the repeating countdown beat that
                        // performCountdownEvent2 started, along with any sound still queued.
                        noteOnHandler.removeCallbacksAndMessages(null); // 一致，所以移除没有键盘无指定时无法移除的回调
                        // Clearing the flag makes later events in this run take the timed path
                        // until performStart reads the setting again.
                        isWaitMidi = false;
                        currentNoteEventForCheck = null;
                        sendNextEventOnModeCorrectionIfNecessary();
                    }
                }else {
                    inputMidiNotesForCorrection.add(midiNote);
                }
            } else if (mode == MODE_RECOGNITION) {
                // Wrong keys stay in the list and do not block; checkNoteForRecognition empties it
                // only when every expected pitch is present.
                inputMidiNotesForRecognition.add(midiNote);// 添加音符到集合
                if (currentNoteEventForCheck != null && checkNoteForRecognition(currentNoteEventForCheck, inputMidiNotesForRecognition)) {// 当前音符有数据
                    // Lamps lit by performNoteEvent for this event are switched off before the
                    // event loop resumes.
                    sendLampsOff(currentNoteEventForCheck.getNotes());// 灭灯
                    currentNoteEventForCheck = null;
                    sendNextEventOnModeRecognitionIfNecessary();
                }
            }
        }

        // Runs CORRECTION_EVENT_DELAY after the note event, so validTimePoint is roughly when the
        // note was due. Example: due at 10000, check at 10700; a key at 10450 is 450 off and
        // clears the mask, a key at 9350 is 650 off and warns, a key at 9200 is 800 early and is
        // dropped, and no key at all gives an error mask.
        private void checkNoteForCorrection(NoteEvent noteEvent) {
            long validTimePoint = SystemClock.uptimeMillis() - CORRECTION_EVENT_DELAY;// 成功处理时间

            MidiNote preferNote = null;
            long preferNoteClosedTime = 0;

            ArrayList<Note> xmlNotes = noteEvent.getNotes(); // xml一个事件的所有音符
            int leftWarningCnt = 0, leftErrorCnt = 0, rightWarningCnt = 0, rightErrorCnt = 0;
            for (Note xmlNote : xmlNotes) {
                // 有信号才计算分数
                if (!xmlNote.isCanBeJudeg || ("1".equals(xmlNote.staff) && rightUncheck) || ("2".equals(xmlNote.staff) && leftUncheck) || EventUtils.isInvalidNote(xmlNote)) {
                    continue;
                }

                Iterator<MidiNote> midiNoteIterator = inputMidiNotesForCorrection.iterator();
                while (midiNoteIterator.hasNext()) {
                    MidiNote midiNote = midiNoteIterator.next();
                    long timeOffset = validTimePoint - midiNote.time;
                    long absTimeOffset = Math.abs(timeOffset);

                    // Keys more than CORRECTION_EVENT_DELAY older than the due time are removed
                    // for good, which also keeps the list from growing without bound.
                    if (timeOffset > CORRECTION_EVENT_DELAY) {
                        midiNoteIterator.remove();
                        continue;
                    }

                    // Among keys of the same pitch within the window, the one nearest the due time
                    // wins; a key exactly 700 off never matches.
                    if (midiNote.note == xmlNote.note && absTimeOffset < CORRECTION_EVENT_DELAY) {
                        if (preferNote == null) {
                            preferNote = midiNote;
                            preferNoteClosedTime = absTimeOffset;
                        } else if (absTimeOffset < preferNoteClosedTime) {
                            preferNote = midiNote;
                            preferNoteClosedTime = absTimeOffset;
                        }

                    }
                }

                // The chosen key is removed so one press cannot count for two notes of the same
                // pitch.
                if (preferNote != null) {
                    inputMidiNotesForCorrection.remove(preferNote);
                    preferNote = null;

                    if (preferNoteClosedTime < CORRECTION_PERFECT_TIME) {
                        performClearMaskEvent(noteEvent.getPage(), xmlNote);
                    } else {
                        performWarningMaskEvent(noteEvent.getPage(), xmlNote);
                        // Notes with integralFlag 1 still get their mask but do not add to the
                        // per-hand tallies.
                        if (xmlNote.integralFlag != 1) {
                            if ("1".equals(xmlNote.staff)) {
                                rightWarningCnt++;
                            } else if ("2".equals(xmlNote.staff)) {
                                leftWarningCnt++;
                            }
                        }
                    }
                } else {
                    performErrorMaskEvent(noteEvent.getPage(), xmlNote);
                    if (xmlNote.integralFlag != 1) {
                        if ("1".equals(xmlNote.staff)) {
                            rightErrorCnt++;
                        } else if ("2".equals(xmlNote.staff)) {
                            leftErrorCnt++;
                        }
                    }
                }

            }
            // Each hand adds at most one point per event, and an error outranks a warning.
            // Example: left has one error and two warnings, right has one warning: errCount grows
            // by one and warningCount by one.
            if (leftErrorCnt > 0) {
                errCount++;
            }// 左错
            else if (leftWarningCnt > 0) {
                warningCount++;
            } // 左警告
            if (rightErrorCnt > 0) {
                errCount++;
            }// 右错
            else if (rightWarningCnt > 0) {
                warningCount++;
            } // 右警告

            // The last event repaints the current page at once instead of waiting for a page
            // change or a pause.
            if (noteEvent.isLastEvent()) {
                performViewRefreshImmediately();
            }
        }

        private void clear() {
            inputMidiNotesForCorrection.clear();
            inputMidiNotesForRecognition.clear();
        }

    };

    /**
     * Runs on the audio-priority thread; because the reset reply is queued behind any pending
     * sound, it is sent only after that work has finished.
     */
    private Handler.Callback noteCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_MUSIC_WORK_RESET:
                    notifyReset(MSG_MUSIC_WORK_RESET);
                    break;
                case MSG_NOTE_ON:
                    noteOn(msg);
                    break;
            }
            return false;
        }

    };

    /**
     * Bit flags for performComplexEvent: note 0x01 and beat 0x10 combine to 0x11, and anything
     * else sets 0x100.
     */
    private int COMPLEX_NOTE_BEAT = 0x11, COMPLEX_NOTE = 0x01, COMPLEX_BEAT = 0x10,
            COMPLEX_OTHER = 0x100, COMPLEX_MASK = 0x00;

    /**
     * Scratch value holding the flags of the complex event being processed.
     */
    private int tempInt;

    /**
     * Runs on the event thread; each MSG_EVENT_NEXT performs one queued event and then decides
     * from the mode whether to schedule the next one.
     */
    private Handler.Callback eventCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_EVENT_NEXT:
                    boolean isHaveNote = performBaseEvent();
                    // Audition always continues; correction and karaoke stop only when a note
                    // event arrived while isWaitMidi is set, and receiveMidiNote restarts the
                    // loop.
                    if (mode == MODE_AUDITION) {// 无声钢琴
                        sendNextEventIfNecessary();
                    } else if (mode == MODE_CORRECTION || mode == MODE_KALATION) {// 纠正
                        if (isHaveNote) {
                            if (!isWaitMidi) {
                                sendNextEventIfNecessary();
                            }
                        } else {
                            sendNextEventIfNecessary();
                        }

                    } else {
                        // Recognition continues at once after events without notes or after note
                        // events with nothing to judge; otherwise it stops until the background
                        // thread sees the right keys.
                        if (ignoreThisTime) {
                            ignoreThisTime = false;
                            sendNextEventIfNecessary();
                        } else if (!isHaveNote) {
                            sendNextEventIfNecessary();
                        }
                    }
                    break;

                // Handled on the event thread so the data provider and tracker change speed
                // between events, never while one is being performed.
                case MSG_EVENT_UPDATE_VELOCITY:
                    if (msg.obj instanceof IXmlDataProvider) {
                        IXmlDataProvider dataProvider = (IXmlDataProvider) msg.obj;
                        dataProvider.updateVelocity(msg.arg1);
                        eventTimeTracker.updateVelocity();
                    }
                    break;

                // Queued like an event so release does not run in the middle of an event already
                // being processed.
                case MSG_EVENT_RELEASE:
                    performRelease();
                    break;
            }

            return false;
        }

    };

    /**
     * Set when a recognition note event has no judgeable notes, so the event loop does not wait
     * for keys that will never be needed; cleared when the loop reads it.
     */
    private boolean ignoreThisTime = false;
    /**
     * The note event still waiting for keys in recognition or wait-for-MIDI mode; null means the
     * loop may move on.
     */
    private NoteEvent currentNoteEventForCheck;
    /**
     * Last offset sent to the view, sent again by performResume to restore the scroll position.
     */
    private OffsetEvent currentOffsetEvent;

    public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
        this.onStateChangedListener = onStateChangedListener;
    }

    /**
     * Public entry points; each does nothing while a reset is pending or when the state already
     * matches.
     */
    public void startPlaying() {
        performStart();
    }

    public void resumePlaying() {
        performResume(false);
    }

    public void pausePlaying() {
        performPause();
    }

    /**
     * Runs on the event thread. Audition only sounds the notes, correction sounds them and
     * schedules the delayed check, karaoke only schedules the check, and recognition lights lamps
     * and waits.
     */
    private void performNoteEvent(NoteEvent noteEvent) {
        // Counted before any mode branch, so every note event performed adds to totalCount even
        // when it is never checked.
        totalCount += EventUtils.getScoreCount(noteEvent, leftUncheck, rightUncheck);

        if (mode == MODE_AUDITION) {// 无声钢琴
            Message msg = Message.obtain();
            msg.what = MSG_NOTE_ON;
            msg.obj = noteEvent.getNotes();
            noteOnHandler.sendMessage(msg);
        } else if (mode == MODE_CORRECTION) {// 纠正
            // While waiting for MIDI nothing is sounded or scheduled; the event becomes the one
            // the background thread compares keys against.
            if (isWaitMidi) {
                currentNoteEventForCheck = noteEvent;
            } else {
                Message msg = Message.obtain();
                msg.what = MSG_NOTE_ON;
                msg.obj = noteEvent.getNotes();
                noteOnHandler.sendMessage(msg);


                // 延迟后处理
                msg = Message.obtain();
                msg.what = MSG_REQUEST_CORRECTION;
                msg.obj = noteEvent;
                // The delay lets keys played up to CORRECTION_EVENT_DELAY after the note arrive
                // before the check runs.
                backgroundHandler.sendMessageDelayed(msg, CORRECTION_EVENT_DELAY);
            }
        }else if(mode == MODE_KALATION){ // 卡拉OK
            if (isWaitMidi) {
                currentNoteEventForCheck = noteEvent;
            }else{
                Message msg = Message.obtain();

                // 延迟后处理
                msg = Message.obtain();
                msg.what = MSG_REQUEST_CORRECTION;
                msg.obj = noteEvent;
                backgroundHandler.sendMessageDelayed(msg, CORRECTION_EVENT_DELAY);
            }
        }else {// 识谱
            // Keeps only notes with a positive pitch that can be judged and belong to a checked
            // hand, and stores this filtered list back into the event. Example: a chord with one
            // staff "2" note and leftUncheck true keeps only its staff "1" notes.
            ArrayList<Note> originalNotes = noteEvent.getNotes();
            ArrayList<Note> resultNotes = new ArrayList<Note>();
            for (Note note : originalNotes) {
                if (note.note > 0 && note.isCanBeJudeg && (!leftUncheck || !"2".equals(note.staff)) && (!rightUncheck || !"1".equals(note.staff))) {
                    resultNotes.add(note);
                }
            }

            if (resultNotes.size() > 0) {
                noteEvent.setNotes(resultNotes);
                currentNoteEventForCheck = noteEvent;
                sendLampsOn(currentNoteEventForCheck.getNotes());
            } else {
                ignoreThisTime = true;
            }
        }
    }

    /**
     * Resets the counters, reads the current settings from the activity, configures and starts the
     * tracker, then resumes; a second call while started, resumed or resetting is ignored.
     */
    private void performStart() {
        if (isResetting || isResumed || isStarted) {
            return;
        }

        Message.obtain(viewHandler, MSG_STATE_START).sendToTarget();
        isStarted = true;
        currentNoteEventForCheck = null;
        currentOffsetEvent = null;
        totalCount = 0;
        errCount = 0;
        warningCount = 0;

        // update kalaTimeShiftCount
        MusicPlayActivity activity = activityWeakRef.get();
        if (activity != null) {
            isWaitMidi = activity.isWaitMidiChecked();
            isKalaMusic = activity.isKalaMusicChecked();
            kalaTimeShiftCount = activity.kalaTimeShiftCount();
            dividedKalaMp3Time = activity.dividedKalaMp3Time();
            kalaWeakDurationMargin = activity.kalaWeakDurationMargin();
        }

        // The two branches differ only in the first argument, which tells the tracker whether
        // karaoke music timing applies.
        if (isKalaMusic) {
            eventTimeTracker.kala(true, kalaTimeShiftCount, MusicXmlImpl.getPlayTimekala(), dividedKalaMp3Time, MusicXmlImpl.getPastDuration(), kalaWeakDurationMargin);
        } else {
            eventTimeTracker.kala(false, kalaTimeShiftCount, MusicXmlImpl.getPlayTimekala(), dividedKalaMp3Time, MusicXmlImpl.getPastDuration(), kalaWeakDurationMargin);
        }

        eventTimeTracker.start();
        performResume(true);
    }

    /**
     * Sends the resume notice, restores the page offset, then schedules the next event for the
     * mode; in recognition mode with a note still pending nothing is scheduled, and the wait for
     * keys continues.
     */
    private void performResume(boolean isInit) {
        if (isResetting || isResumed) {
            return;
        }

        Message.obtain(viewHandler, MSG_STATE_RESUME).sendToTarget();

        if (currentOffsetEvent != null) {
            performOffsetEvent(currentOffsetEvent);
        }

        isResumed = true;
        eventTimeTracker.resume();

        if (mode == MODE_AUDITION) {// 无声音
            sendNextEventOnModeAuditionIfNecessary();
        } else if (mode == MODE_CORRECTION) {// 纠正

            sendNextEventOnModeCorrectionIfNecessary();
        }else if(mode == MODE_KALATION) {
            sendNextEventOnModeCorrectionIfNecessary();
        }else {
            sendNextEventOnModeRecognitionIfNecessary();
        }
    }

    /**
     * Picks the scheduling rule for the current mode; karaoke follows the correction rule.
     */
    private void sendNextEventIfNecessary() {
        if (mode == MODE_AUDITION) {// 无声
            sendNextEventOnModeAuditionIfNecessary();
        } else if (mode == MODE_CORRECTION || mode == MODE_KALATION) {// 纠正

            sendNextEventOnModeCorrectionIfNecessary();
        } else {
            sendNextEventOnModeRecognitionIfNecessary();
        }
    }

    /**
     * Timed modes schedule the head event at its time through the tracker; in wait-for-MIDI mode
     * nothing is scheduled while a note is still unanswered.
     */
    private void sendNextEventOnModeCorrectionIfNecessary() {// 纠正
        if (eventSequence == null || eventSequence.isEmpty()) {
            return;
        }

        if (isWaitMidi) {// 等吗
            if (currentNoteEventForCheck == null) {
                // The head is only peeked; performBaseEvent polls it when the message fires, so a
                // pause that removes the message leaves the event queued.
                BaseEvent baseEvent = eventSequence.peek();
                sendNextEventInMusicTimeLine(baseEvent);
            }
        } else {
            BaseEvent baseEvent = eventSequence.peek();
            sendNextEventInMusicTimeLine(baseEvent);
        }
    }

    private void sendNextEventInMusicTimeLine(BaseEvent baseEvent) {
        Message msg = Message.obtain();
        msg.what = MSG_EVENT_NEXT;
        eventTimeTracker.sendMessage(eventHandler, msg, baseEvent);
    }

    /**
     * Pausing removes the scheduled next event and stops the tracker; a delayed repaint follows so
     * masks are redrawn after playback stops.
     */
    private void performPause() {
        if (isResetting || !isResumed) {
            return;
        }

        // Called directly on the calling thread, not through viewHandler like the other state
        // changes.
        if (onStateChangedListener != null) {
            onStateChangedListener.onStatePausePlaying();
        }

        isResumed = false;
        eventTimeTracker.pause();

        eventHandler.removeCallbacksAndMessages(null);// 移除所有eventHandler中的消息

        performViewRefreshDelayed();
    }

    /**
     * Removes the head event, lets the tracker record its time, and dispatches on its type; the
     * result tells the event loop whether a note was involved, which only a NoteEvent or a
     * ComplexEvent holding one can report.
     */
    private boolean performBaseEvent() {
        boolean isHaveNote = false;
        if (eventSequence == null || eventSequence.isEmpty()) {
            return false;
        }

        BaseEvent baseEvent = eventSequence.poll();// 取出并移除队首事件
        eventTimeTracker.updateTime(baseEvent);// 更新时间

        if (baseEvent instanceof NoteEvent) {
            isHaveNote = true;
            performNoteEvent((NoteEvent) baseEvent);
        } else if (baseEvent instanceof BeatEvent) {
            performBeatEvent((BeatEvent) baseEvent);
        } else if (baseEvent instanceof CursorEvent) {
            performCursorEvent((CursorEvent) baseEvent);
        } else if (baseEvent instanceof OffsetEvent) {
            performOffsetEvent((OffsetEvent) baseEvent);
        } else if (baseEvent instanceof ComplexEvent) {
            isHaveNote = performComplexEvent((ComplexEvent) baseEvent);
        } else if (baseEvent instanceof CountdownEvent) {
            performCountdownEvent((CountdownEvent) baseEvent);
        } else if (baseEvent instanceof OverEvent) {
            performOverEvent((OverEvent) baseEvent);
        }
        return isHaveNote;
    }

    /**
     * Beat clicks are sounded only in audition and correction; recognition and karaoke ignore beat
     * events here.
     */
    private void performBeatEvent(BeatEvent beatEvent) {
        if (mode == MODE_AUDITION) {
            Message msg = Message.obtain();
            msg.what = MSG_NOTE_ON;
            msg.obj = beatEvent.getNote();
            noteOnHandler.sendMessage(msg);
        } else if (mode == MODE_CORRECTION) {// 纠正
            Message msg = Message.obtain();
            msg.what = MSG_NOTE_ON;
            msg.obj = beatEvent.getNote();
            noteOnHandler.sendMessage(msg);
        }
    }

    // 射线移动控制
    private void performCursorEvent(CursorEvent cursorEvent) {
        // 根据左右手设置决定是否移动光标
        MusicPlayActivity activity = activityWeakRef.get();
        // With hand checks: right only follows hasRight, left only follows hasLeft, and both or
        // neither always move the cursor. In correction this applies only with karaoke music,
        // otherwise the cursor always moves.
        boolean isOperatePlay = false;
        if (mode == MODE_CORRECTION) {// 纠正
            if (activity.isKalaMusicChecked()) {
                if (activity.isCheckedRight() && !activity.isCheckedLeft()) {
                    isOperatePlay = cursorEvent.hasRight;
                } else if (activity.isCheckedRight() || !activity.isCheckedLeft()) {
                    isOperatePlay = true;
                } else {
                    isOperatePlay = cursorEvent.hasLeft;
                }
            } else {
                isOperatePlay = true;
            }
        } else { // 识谱、卡拉OK等
            if (activity.isCheckedRight() && !activity.isCheckedLeft()) {
                isOperatePlay = cursorEvent.hasRight;
            } else if (activity.isCheckedRight() || !activity.isCheckedLeft()) {
                isOperatePlay = true;
            } else {
                isOperatePlay = cursorEvent.hasLeft;
            }
        }

        if (!isOperatePlay) {
            return;
        }

        Rect cursorRect = cursorEvent.getCursorRect();
        // An all-zero rectangle means no cursor position, so nothing is sent.
        if ((cursorRect.top != 0 || cursorRect.bottom != 0 || cursorRect.left != 0 || cursorRect.right != 0)) {
            // While fixBugFirstXValue is set, cursor moves left of it are dropped; the first one
            // at or beyond it clears the value to -1 so later moves pass.
            if (MusicPlayActivity.fixBugFirstXValue != -1) {
                if (cursorRect.left < MusicPlayActivity.fixBugFirstXValue) {
                    return;
                } else {
                    MusicPlayActivity.fixBugFirstXValue = -1;
                }
            }
            Message msg = Message.obtain();
            msg.what = MSG_VIEW_CURSOR_OFFSET;
            msg.obj = cursorEvent;

            // The move is delayed so the cursor lands after the note has started sounding.
            if (cursorDelay != null) {
                viewHandler.sendMessageDelayed(msg, cursorDelay.getDuration());
            } else {
                viewHandler.sendMessageDelayed(msg, DELAY_CURSOR_EVENT);
            }
        }

    }

    /**
     * Gives the cursor delay as four times the beat note's duration, or DELAY_CURSOR_EVENT when
     * there is no beat note. Example: a note duration of 120 gives a 480 ms delay.
     */
    public static class CursorDelay {
        private BeatEvent beatEvent;

        public CursorDelay(BeatEvent beatEvent) {
            this.beatEvent = beatEvent;
        }

        public long getDuration() {
            if (beatEvent != null && beatEvent.getNote() != null) {
                return beatEvent.getNote().getDuration() * 4L;
            } else {
                return DELAY_CURSOR_EVENT;
            }
        }
    }

    /**
     * While null, cursor moves use DELAY_CURSOR_EVENT.
     */
    private CursorDelay cursorDelay;

    /**
     * First collects which event kinds the group holds. If it holds both notes and beats, their
     * sounds go out in one MSG_NOTE_ON list so they start together; otherwise each member is
     * performed on its own.
     */
    private boolean performComplexEvent(ComplexEvent complexEvent) {
        boolean isHaveNote = false;

        List<BaseEvent> events = complexEvent.getEvents();
        tempInt = COMPLEX_MASK;

        for (BaseEvent baseEvent : events) {
            if (baseEvent instanceof NoteEvent) {
                tempInt |= COMPLEX_NOTE;
                isHaveNote = true;
            } else if (baseEvent instanceof BeatEvent) {
                tempInt |= COMPLEX_BEAT;
            } else {
                tempInt |= COMPLEX_OTHER;
            }
        }
        // The note and beat bits must both be set; 0x11, 0x111 and similar values take this path.
        if ((tempInt & COMPLEX_NOTE_BEAT) == COMPLEX_NOTE_BEAT) {

            List<Note> noteBeats = new ArrayList<Note>(2);

            for (BaseEvent baseEvent : events) {
                if (baseEvent instanceof NoteEvent) {
                    NoteEvent noteEvent = (NoteEvent) baseEvent;
                    // Counted in the batched path as well, so scores match the per-event path.
                    totalCount += EventUtils.getScoreCount(noteEvent, leftUncheck, rightUncheck);

                    if (mode == MODE_AUDITION) {
                        noteBeats.addAll(noteEvent.getNotes());
                    } else if (mode == MODE_CORRECTION) {// 纠正
                        // Waiting for MIDI suppresses both the note sound and the delayed check,
                        // as in performNoteEvent.
                        if (isWaitMidi) {
                            currentNoteEventForCheck = noteEvent;
                        } else {
                            noteBeats.addAll(noteEvent.getNotes());

                            // 延迟后处理
                            Message msg = Message.obtain();
                            msg.what = MSG_REQUEST_CORRECTION;
                            msg.obj = noteEvent;
                            backgroundHandler.sendMessageDelayed(msg, CORRECTION_EVENT_DELAY);
                        }
                    }else if(mode == MODE_KALATION) { // 卡拉ok
                        if (isWaitMidi) {
                            currentNoteEventForCheck = noteEvent;
                        } else {
                            noteBeats.addAll(noteEvent.getNotes());

                            // 延迟后处理
                            Message msg = Message.obtain();
                            msg.what = MSG_REQUEST_CORRECTION;
                            msg.obj = noteEvent;
                            backgroundHandler.sendMessageDelayed(msg, CORRECTION_EVENT_DELAY);
                        }
                    }else {
                        ArrayList<Note> originalNotes = noteEvent.getNotes();
                        ArrayList<Note> resultNotes = new ArrayList<Note>();
                        for (Note note : originalNotes) {
                            if (note.note > 0 && note.isCanBeJudeg && (!leftUncheck || !"2".equals(note.staff)) && (!rightUncheck || !"1".equals(note.staff))) {
                                resultNotes.add(note);
                            }
                        }

                        if (resultNotes.size() > 0) {
                            noteEvent.setNotes(resultNotes);
                            currentNoteEventForCheck = noteEvent;
                            sendLampsOn(currentNoteEventForCheck.getNotes());
                        } else {
                            ignoreThisTime = true;
                        }
                    }
                } else if (baseEvent instanceof BeatEvent) {
                    // Beats join the batch only in audition and in timed correction or karaoke;
                    // recognition and wait-for-MIDI drop them.
                    if (mode == MODE_AUDITION) {
                        noteBeats.add(((BeatEvent) baseEvent).getNote());
                    } else if ((mode == MODE_CORRECTION && !isWaitMidi)
                            || (mode == MODE_KALATION && !isWaitMidi)) {
                        noteBeats.add(((BeatEvent) baseEvent).getNote());
                    }
                } else if (baseEvent instanceof CursorEvent) {
                    performCursorEvent((CursorEvent) baseEvent);
                } else if (baseEvent instanceof OffsetEvent) {
                    performOffsetEvent((OffsetEvent) baseEvent);
                } else if (baseEvent instanceof CountdownEvent) {
                    performCountdownEvent((CountdownEvent) baseEvent);
                }
            }

            // One message carries both notes and beat notes, so noteOn(List) can set
            // shouldPlayback per note.
            if (!noteBeats.isEmpty()) {
                Message msg = Message.obtain();
                msg.what = MSG_NOTE_ON;
                msg.obj = noteBeats;
                noteOnHandler.sendMessage(msg);
            }
        } else {
            // Without both notes and beats each member goes through its own handler, so each sound
            // gets its own message.
            for (BaseEvent baseEvent : events) {
                if (baseEvent instanceof NoteEvent) {
                    performNoteEvent((NoteEvent) baseEvent);
                } else if (baseEvent instanceof BeatEvent) {
                    performBeatEvent((BeatEvent) baseEvent);
                } else if (baseEvent instanceof CursorEvent) {
                    performCursorEvent((CursorEvent) baseEvent);
                } else if (baseEvent instanceof OffsetEvent) {
                    performOffsetEvent((OffsetEvent) baseEvent);
                } else if (baseEvent instanceof CountdownEvent) {
                    performCountdownEvent((CountdownEvent) baseEvent);
                }
            }
        }
        return isHaveNote;
    }

    /**
     * Countdown numbers are shown in audition, correction and karaoke, and recognition ignores
     * countdowns. Audition and correction also click the beat, and after the last number the
     * display is cleared once CountdownEvent2's duration has passed; karaoke clears it at once.
     */
    private void performCountdownEvent(CountdownEvent countdownEvent) {
        if (mode == MODE_AUDITION) {
            Message msg = Message.obtain();
            msg.what = MSG_VIEW_COUNTDOWN;
            msg.obj = countdownEvent;
            viewHandler.sendMessage(msg);

            performBeatEvent(countdownEvent.getBeatEvent());

            if (countdownEvent.isLastCountdown()) {
                final CountdownEvent2 countdownEvent2 = EventUtils.getCountdownEvent2();
                if (countdownEvent2 != null) {
                    viewHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = Message.obtain();
                            msg.what = MSG_VIEW_COUNTDOWN_CLEAR;
                            viewHandler.sendMessage(msg);
                        }
                    }, countdownEvent2.getDuration());
                }
            }
        } else if (mode == MODE_CORRECTION) {

            Message msg = Message.obtain();
            msg.what = MSG_VIEW_COUNTDOWN;
            msg.obj = countdownEvent;
            viewHandler.sendMessage(msg);

            performBeatEvent(countdownEvent.getBeatEvent());

            if (countdownEvent.isLastCountdown()) {
                final CountdownEvent2 countdownEvent2 = EventUtils.getCountdownEvent2();
                if (countdownEvent2 != null) {
                    viewHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = Message.obtain();
                            msg.what = MSG_VIEW_COUNTDOWN_CLEAR;
                            viewHandler.sendMessage(msg);
                        }
                    }, countdownEvent2.getDuration());

                    // In wait-for-MIDI correction the beat keeps ticking on the note thread after
                    // the countdown, until a matching key, an over event or a reset clears that
                    // handler.
                    if (isWaitMidi) {
                        noteOnHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                performCountdownEvent2(countdownEvent2);
                            }
                        }, countdownEvent2.getDuration());
                    }
                }
            }
        } else if (mode == MODE_KALATION) {

            Message msg = Message.obtain();
            msg.what = MSG_VIEW_COUNTDOWN;
            msg.obj = countdownEvent;
            viewHandler.sendMessage(msg);

            if (countdownEvent.isLastCountdown()) {
                final CountdownEvent2 countdownEvent2 = EventUtils.getCountdownEvent2();
                if (countdownEvent2 != null) {
                    viewHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = Message.obtain();
                            msg.what = MSG_VIEW_COUNTDOWN_CLEAR;
                            viewHandler.sendMessage(msg);
                        }
                    }, 0);
                }
            }
        }

    }

    /**
     * Runs on the note thread and posts itself again every duration, so the beat repeats without
     * the event queue; only removing the note handler's callbacks stops it.
     */
    private void performCountdownEvent2(CountdownEvent2 countdownEvent2) {
        countdownEvent2.updateNote();
        performBeatEvent(countdownEvent2.getBeatEvent());

        noteOnHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                performCountdownEvent2(countdownEvent2);
            }
        }, countdownEvent2.getDuration());
    }

    private void performOverEvent(OverEvent overEvent) {
        // isResetting is left alone, unlike performReset, so a new run can start as soon as events
        // are loaded again.
        isStarted = false;
        isResumed = false;
        currentNoteEventForCheck = null;
        eventTimeTracker.end();

        // The queues are cleared first, and the finish message is posted after. Reversing the
        // order would wipe out MSG_STATE_OVER on viewHandler. Correction and karaoke keep their
        // pending note checks, and while any is pending their finish waits CORRECTION_EVENT_DELAY.
        eventHandler.removeCallbacksAndMessages(null);
        noteOnHandler.removeCallbacksAndMessages(null);
        if (mode != MODE_CORRECTION && mode != MODE_KALATION) {
            backgroundHandler.removeCallbacksAndMessages(null);
        }
        viewHandler.removeCallbacksAndMessages(null);

        // The queue is emptied, so a new run needs the events loaded again.
        eventSequence.clear();

        if (mode == MODE_AUDITION) {
            Message msg = Message.obtain();
            msg.what = MSG_STATE_OVER;
            viewHandler.sendMessage(msg);
        } else if (mode == MODE_CORRECTION) {
            Message msg = Message.obtain();
            msg.what = MSG_STATE_OVER;
            viewHandler.sendMessageDelayed(msg, backgroundHandler.hasMessages(MSG_REQUEST_CORRECTION) ? CORRECTION_EVENT_DELAY : 0);
        } else if (mode == MODE_KALATION) {
            Message msg = Message.obtain();
            msg.what = MSG_STATE_OVER;
            viewHandler.sendMessageDelayed(msg, backgroundHandler.hasMessages(MSG_REQUEST_CORRECTION) ? CORRECTION_EVENT_DELAY : 0);
        } else {
            Message msg = Message.obtain();
            msg.what = MSG_STATE_OVER;
            viewHandler.sendMessage(msg);
        }

    }

    /**
     * Always sent to the view, which skips it while paused, and remembered for the next resume.
     */
    private void performOffsetEvent(OffsetEvent offsetEvent) {
        Message msg = Message.obtain();
        msg.what = MSG_VIEW_PDF_OFFSET;
        msg.obj = offsetEvent;
        viewHandler.sendMessage(msg);

        currentOffsetEvent = offsetEvent;
    }

    /**
     * Returns at once; onStateReset fires on the main thread once both worker threads have
     * confirmed.
     */
    public void resetState() {
        performReset();
    }

    /**
     * Stops everything at once and clears the queue and counters; the reset messages are sent
     * after the queues are cleared so they survive, and their replies start the handshake in
     * resetCompleted.
     */
    private void performReset() {
        isResetting = true;
        isStarted = false;
        isResumed = false;
        currentNoteEventForCheck = null;
        eventTimeTracker.end();

        eventHandler.removeCallbacksAndMessages(null);
        noteOnHandler.removeCallbacksAndMessages(null);
        backgroundHandler.removeCallbacksAndMessages(null);
        viewHandler.removeCallbacksAndMessages(null);

        eventSequence.clear();
        totalCount = 0;
        errCount = 0;
        warningCount = 0;

        // Both replies are needed before isResetting drops, so start, resume and pause stay
        // blocked until then.
        sendBackgroundWorkResetEvent();
        sendMusicWorkResetEvent();
    }

    public void release() {
        Message.obtain(eventHandler, MSG_EVENT_RELEASE).sendToTarget();
    }

    /**
     * Runs on the event thread. Quitting a looper drops anything still queued, including
     * note-thread messages that are not removed first; the controller cannot be used afterwards.
     */
    private void performRelease() {
        eventHandler.removeCallbacksAndMessages(null);
        backgroundHandler.removeCallbacksAndMessages(null);
        viewHandler.removeCallbacksAndMessages(null);

        // release thread
        noteThread.quit();
        eventThread.quit();
        backgroundThread.quit();
    }

    /**
     * Sent through the event handler so the speed change is applied in order with the events.
     */
    public void requestUpdateVelocity(int dstVelocity, IXmlDataProvider dataProvider) {
        Message msg = Message.obtain(eventHandler, MSG_EVENT_UPDATE_VELOCITY);
        msg.arg1 = dstVelocity;
        msg.obj = dataProvider;
        msg.sendToTarget();
    }

    /**
     * Ignored while a run is started; recognition also clears isWaitMidi, and any other value
     * throws IllegalArgumentException.
     */
    public void setMode(int mode) {
        if (isStarted) {
            return;
        }

        if (mode == MODE_CORRECTION) {// 纠正
            this.mode = mode;
            return;
        } else if (mode == MODE_AUDITION) {// 无声
            this.mode = mode;
            return;
        } else if (mode == MODE_RECOGNITION) {// 无实例
            this.mode = mode;
            isWaitMidi = false;
            return;
        }else if (mode == MODE_KALATION) {// 卡拉OK
            this.mode = mode;
            return;
        }

        throw new IllegalArgumentException("The mode is not correct!");
    }

    public void updateEventsStart() {
        eventSequence.clear();
    }

    /**
     * Appends an OverEvent built from the last event so playback finishes after it; on an empty
     * queue nothing is appended.
     */
    public void updateEventsEnd() {
        if (!eventSequence.isEmpty()) {
            BaseEvent lastEvent = eventSequence.getLast();
            OverEvent overEvent = new OverEvent(lastEvent);
            eventSequence.add(overEvent);
        }
    }

    /**
     * Note events pass through EventUtils, which adds cursor events and drops invalid notes, and
     * are then merged into the ordered queue; null or empty input leaves the queue unchanged.
     */
    public void setNoteEvents(List<NoteEvent> noteEvents) {
        if (noteEvents != null && !noteEvents.isEmpty()) {
            List<BaseEvent> descNoteEvents = EventUtils.generateCursorAndRemoveInvalidNote(noteEvents);
            eventSequence = EventUtils.mergeOrderedAscending(eventSequence, descNoteEvents);
        }
    }

    /**
     * Offsets are merged by time like the other events.
     */
    public void setOffsetEvents(List<OffsetEvent> offsetEvents) {
        if (offsetEvents != null && !offsetEvents.isEmpty()) {
            eventSequence = EventUtils.mergeOrderedAscending(eventSequence, offsetEvents);
        }
    }

    /**
     * Rereads the wait and karaoke settings first because they choose the countdown generator;
     * karaoke music uses generateCountDownEventsToBeatEvents2.
     */
    public void setReadyBeanAndBeatEvents(ReadyBean readyBean, List<BeatEvent> beatEvents) {
        if (readyBean != null && beatEvents != null && !beatEvents.isEmpty()) {
            // update kalaTimeShiftCount
            MusicPlayActivity activity = activityWeakRef.get();
            if (activity != null) {
                isWaitMidi = activity.isWaitMidiChecked();
                isKalaMusic = activity.isKalaMusicChecked();
                kalaTimeShiftCount = activity.kalaTimeShiftCount();
            }

            if (isKalaMusic) {
                List<BaseEvent> countdownEvents = EventUtils.generateCountDownEventsToBeatEvents2(readyBean, beatEvents);
                eventSequence = EventUtils.mergeOrderedAscending(eventSequence, countdownEvents);
            } else {
                List<BaseEvent> countdownEvents = EventUtils.generateCountDownEventsToBeatEvents(readyBean, beatEvents);
                eventSequence = EventUtils.mergeOrderedAscending(eventSequence, countdownEvents);
            }

        }
    }

    public boolean isPlaying() {
        return isResumed;
    }

    public boolean isStarted() {
        return isStarted;
    }

    /**
     * Derived, not counted directly. Example: totalCount 10, two warnings and one error give 7.
     */
    public int getCorrectCount() {
        return totalCount - warningCount - errCount;
    }

    public int getWarningCount() {
        return warningCount;
    }

    public int getMode() {
        return mode;
    }

    public int getErrorCount() {
        return errCount;
    }

    /**
     * Callable from any thread; keys are dropped unless playing and the background thread is
     * alive, and audition mode ignores them entirely.
     */
    public void receiveMidiNote(MidiNote midiNote) {
        if (backgroundThread.isAlive() && isResumed) {
            if (mode == MODE_RECOGNITION) {
                Message msg = Message.obtain();
                msg.what = MSG_MIDI_RECOGNITION;
                msg.obj = midiNote;
                backgroundHandler.sendMessage(msg);
            } else if (mode == MODE_CORRECTION  || mode == MODE_KALATION) {

                if (isWaitMidi) {
                    Message msg = Message.obtain();
                    msg.what = MSG_MIDI_CORRECTION_WAIT;
                    msg.obj = midiNote;
                    backgroundHandler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = MSG_MIDI_CORRECTION;
                    msg.obj = midiNote;
                    backgroundHandler.sendMessage(msg);
                }
            }
        }
    }

    public NoteEvent getCurrentNoteEventForCheck() {
        return currentNoteEventForCheck;
    }

    private static final int CORRECTION_WARNING_TIME = 700;

    /**
     * Both the delay before a correction check and the width of its matching window.
     */
    private static final int CORRECTION_EVENT_DELAY = 700;

    /**
     * Offsets below this clear the mask; from here up to CORRECTION_EVENT_DELAY they only warn.
     */
    private static final int CORRECTION_PERFECT_TIME = 600;

    /**
     * Sound output goes through the activity and is skipped once it is gone or finishing.
     */
    public void playbackNote(Note note, boolean isSoundOn) {
        MusicPlayActivity activity = activityWeakRef.get();
        if (activity != null && !activity.isFinishingDestroyed()) {
            activity.playbackNote(note, isSoundOn);
        }
    }

    public void playbackNotesOn(List<Note> notes) {
        MusicPlayActivity activity = activityWeakRef.get();
        if (activity != null && !activity.isFinishingDestroyed()) {
            activity.playbackNotesOn(notes);
        }
    }

    /**
     * Karaoke music never plays beat clicks; otherwise the activity's beat setting decides.
     */
    private boolean isBeatOn() {
        boolean isBeatOn = false;
        if (!isKalaMusic) {
            MusicPlayActivity activity = activityWeakRef.get();
            if (activity != null && !activity.isFinishingDestroyed()) {
                isBeatOn = activity.isBeatOn();
            }
        }
        return isBeatOn;
    }

    // 左右手声音
    private boolean isShouldPlayNote(Note note) {
        // Karaoke music mutes all score notes. Otherwise a note plays only if it can be judged, is
        // valid and belongs to a hand whose aural box is checked; isOpenAuralChecked inverts both
        // hands. Notes of any other staff stay silent.
        if (isKalaMusic) {
            return false;
        }
        boolean isShouldPlayNote = false;
        MusicPlayActivity activity = activityWeakRef.get();
        if (!note.isCanBeJudeg) {// 不会被判定的音符
            isShouldPlayNote = false;
        } else if (EventUtils.isInvalidNote(note)) {
            isShouldPlayNote = false;
        } else if (activity != null && !activity.isFinishingDestroyed()) {
            if (!activity.isOpenAuralChecked()) {
                if (Constant.staff.RightHand.equals(note.staff)) {
                    isShouldPlayNote = activity.isAuralRightChecked();
                } else if (Constant.staff.LeftHand.equals(note.staff)) {
                    isShouldPlayNote = activity.isAuralLeftChecked();
                }
            } else {
                if (Constant.staff.RightHand.equals(note.staff)) {
                    isShouldPlayNote = !activity.isAuralRightChecked();
                } else if (Constant.staff.LeftHand.equals(note.staff)) {
                    isShouldPlayNote = !activity.isAuralLeftChecked();
                }
            }
        }
        return isShouldPlayNote;
    }

    /**
     * Lamp calls need only a live activity reference; unlike playback they do not check
     * isFinishingDestroyed.
     */
    private void sendLampsOn(List<Note> notes) {
        MusicPlayActivity activity = activityWeakRef.get();
        if (activity != null) {
            activity.sendLampsOn(notes);
        }
    }

    private void sendLampsOff(List<Note> notes) {
        MusicPlayActivity activity = activityWeakRef.get();
        if (activity != null) {
            activity.sendLampsOff(notes);
        }
    }

    /**
     * True once the activity has been collected or is finishing or destroyed.
     */
    private boolean isCanceled() {
        MusicPlayActivity activity = activityWeakRef.get();
        return activity == null || activity.isFinishingDestroyed();
    }

    /**
     * Channel 0 is a score note gated by the hand settings; any other channel is treated as a beat
     * click gated by isBeatOn.
     */
    private void noteOn(Note note) {
        if (note.channel == 0) {
            if (isShouldPlayNote(note)) {
                // 播放mididevice
                playbackNote(note, true);
            }
        } else {
            if (isBeatOn()) {
                // 播放节拍声
                playbackNote(note, true);
            }
        }
    }

    /**
     * A single note takes the one-note path; larger lists mark shouldPlayback on each shared Note
     * and pass the whole list on, so the activity sees which notes to sound.
     */
    private void noteOn(List<Note> notes) {
        if (notes.size() == 1) {
            noteOn(notes.get(0));
        } else {
            Note note;
            for (int i = 0, size = notes.size(); i < size; i++) {
                note = notes.get(i);
                if (note.channel == 0) {
                    if (isShouldPlayNote(note)) {
                        note.shouldPlayback = true;
                    } else {
                        note.shouldPlayback = false;
                    }
                } else {
                    if (isBeatOn()) {
                        note.shouldPlayback = true;
                    } else {
                        note.shouldPlayback = false;
                    }
                }
            }
            playbackNotesOn(notes);
        }
    }

    /**
     * Beat events send a single Note and note events send a list; any other payload is ignored.
     */
    private void noteOn(Message msg) {
        if (msg.obj instanceof Note) {
            noteOn((Note) msg.obj);
        } else if (msg.obj instanceof List) {
            List objs = (List) msg.obj;
            noteOn(objs);
        }
    }

    /**
     * Audition simply schedules the head event on the music clock, with no waiting for keys.
     */
    private void sendNextEventOnModeAuditionIfNecessary() {// 无声钢琴
        if (eventSequence == null || eventSequence.isEmpty()) {
            return;
        }

        BaseEvent baseEvent = eventSequence.peek();
        sendNextEventInMusicTimeLine(baseEvent);
    }

    /**
     * Recognition ignores the clock: the next event is processed at once unless a note is still
     * unanswered.
     */
    private void sendNextEventOnModeRecognitionIfNecessary() {// 无实例
        if (eventSequence == null || eventSequence.isEmpty()) {
            return;
        }

        if (currentNoteEventForCheck == null) {
            sendEventImmediately();
        }
    }

    /**
     * The target is set by eventHandler.sendMessage, so obtaining the message without a handler is
     * enough.
     */
    private void sendEventImmediately() {
        eventHandler.sendMessage(Message.obtain(null, MSG_EVENT_NEXT));
    }

    private void performViewRefreshDelayed() {
        Message msg = Message.obtain();
        msg.what = MSG_VIEW_REFRESH;

        msg.arg1 = currentPagePosition;
        viewHandler.sendMessageDelayed(msg, VIEW_REFRESH_DELAY);
    }

    private void performViewRefreshImmediately() {
        Message msg = Message.obtain();
        msg.what = MSG_VIEW_REFRESH;
        msg.arg1 = currentPagePosition;
        viewHandler.sendMessage(msg);
    }

    /**
     * These three only post to the main thread, where the one-based page is converted to
     * zero-based.
     */
    private void performWarningMaskEvent(int page, Note note) {
        Message msg = Message.obtain();
        msg.what = MSG_VIEW_MASK_WARNING;
        msg.obj = note;
        msg.arg1 = page;
        viewHandler.sendMessage(msg);
    }

    private void performErrorMaskEvent(int page, Note note) {
        Message msg = Message.obtain();
        msg.what = MSG_VIEW_MASK_ERROR;
        msg.obj = note;
        msg.arg1 = page;
        viewHandler.sendMessage(msg);
    }

    private void performClearMaskEvent(int page, Note note) {
        Message msg = Message.obtain();
        msg.what = MSG_VIEW_MASK_CLEAR;
        msg.obj = note;
        msg.arg1 = page;
        viewHandler.sendMessage(msg);
    }

    /**
     * Worker resets go through each thread's own queue so they run after anything already posted
     * there.
     */
    private void sendBackgroundWorkResetEvent() {
        Message msg = Message.obtain();
        msg.what = MSG_BACKGROUND_WORK_RESET;
        backgroundHandler.sendMessage(msg);
    }

    private void sendMusicWorkResetEvent() {
        Message msg = Message.obtain();
        msg.what = MSG_MUSIC_WORK_RESET;
        noteOnHandler.sendMessage(msg);
    }

    /**
     * arg1 names the finished worker so resetCompleted can set the right flag.
     */
    private void notifyReset(int from) {
        Message msg = Message.obtain();
        msg.what = MSG_STATE_RESET;
        msg.arg1 = from;
        viewHandler.sendMessage(msg);
    }

    /**
     * Every judgeable note of a checked hand needs some collected key with the same pitch; on
     * success the keys are cleared. Example: expecting 60, 64, 67 with keys 60, 64 gives 2 of 3
     * and false; adding 67 gives 3 of 3 and true. With no judgeable notes, 0 equals 0 and it
     * matches at once.
     */
    private boolean checkNoteForRecognition(NoteEvent noteEvent, List<MidiNote> midiNotes) {
        if (noteEvent != null) {
            ArrayList<Note> notes = noteEvent.getNotes();
            int correctCount = 0;
            int availableCount = 0;

            for (Note xmlNote : notes) {
                if (("1".equals(xmlNote.staff) && rightUncheck) || ("2".equals(xmlNote.staff) && leftUncheck)) {
                    continue;
                }
                if (!xmlNote.isCanBeJudeg) {
                    continue;
                }
                availableCount++;
                // 通过有效midi音符和有效音符位判断
                for (MidiNote midiNote : midiNotes) {
                    if (xmlNote.note == midiNote.note) {
                        correctCount++;
                        logcat("正确音符, correctCount:" + correctCount);
                        break;
                    }
                }
            }

            if (correctCount == availableCount) {
                midiNotes.clear();
                return true;
            }
        }
        return false;
    }

    private void logcat(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Every callback is posted through viewHandler except onStatePausePlaying, which performPause
     * calls directly on the caller's thread.
     */
    public interface OnStateChangedListener {
        public void onStateStartPlaying();

        public void onStateReset();

        public void onStatePausePlaying();

        public void onStateResumePlaying();

        public void onStateCompleted();
    }

}
