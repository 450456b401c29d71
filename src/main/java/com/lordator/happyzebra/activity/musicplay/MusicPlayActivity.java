/*
 * Loads the score JSON into a SimpleXmlDataProvider, shows the PDF pages in a RecyclerView through
 * MusicPageAdpater, and hands the provider's events to an EventController. The controller's state
 * callbacks drive the play button, the recording and the result screen. Keys arrive from a USB
 * MIDI keyboard or the simulated-input broadcast, and both reach onMidiNoteOn on the UI thread;
 * notes sound through the bound MidiService. Every setting change ends in rebuildEvents, which
 * runs only while no play is started. Many fields are public statics set here, so only the latest
 * screen's values hold.
 */
package com.lordator.happyzebra.activity.musicplay;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lordator.base.util.ToastUtils;
import com.lordator.base.volley.SVolley;
import com.lordator.happyzebra.MoheActivity;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.SMApplication;
import com.lordator.happyzebra.activity.musicplay.toolbox.MediaHelper;
import com.lordator.happyzebra.activity.musicplay.toolbox.MidiInterface;
import com.lordator.happyzebra.activity.musicplay.toolbox.MidiService;
import com.lordator.happyzebra.activity.musicplay.toolbox.PdfLoader;
import com.lordator.happyzebra.activity.musicplay.xml.EventController;
import com.lordator.happyzebra.activity.musicplay.xml.IXmlDataProvider;
import com.lordator.happyzebra.activity.musicplay.xml.MidiNote;
import com.lordator.happyzebra.activity.musicplay.xml.PageSkipRect;
import com.lordator.happyzebra.activity.musicplay.xml.ReadyBean;
import com.lordator.happyzebra.activity.musicplay.xml.SimpleXmlDataProvider;
import com.lordator.happyzebra.activity.musicplay.xml.event.Note;
import com.lordator.happyzebra.activity.musicplay.xml.event.NoteEvent;
import com.lordator.happyzebra.config.AppConfig;
import com.lordator.happyzebra.entity.UserInfoEntity;
import com.lordator.happyzebra.xml.MusicXmlImpl;
import com.lordator.happyzebra.xml.musicbean.Constant;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.kshoji.javax.sound.midi.MidiMessage;
import jp.kshoji.javax.sound.midi.MidiUnavailableException;
import jp.kshoji.javax.sound.midi.Receiver;
import jp.kshoji.javax.sound.midi.ShortMessage;
import jp.kshoji.javax.sound.midi.usb.UsbMidiDevice;

/**
 * The score play screen: the PDF pages with their marks, and the EventController that plays and
 * judges the score JSON against the keys pressed. At the end it opens ResultActivity, or
 * ResultActivity2 when the play waited for the player.
 */
public class MusicPlayActivity extends MoheActivity implements EventController.OnStateChangedListener,
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

	private static final String TAG = "MusicPlayActivity";
	/** Sent by the hands popup ("aural") and the simulated MIDI input ("test_midi"). */
	public static final String ACTION_BROADCAST = "MusicPlayActivity_broadcast";
	/** MusicTestMidiInputActivity.ACTION_BROADCAST: answers its hint and skip requests. */
	private static final String TEST_MIDI_BROADCAST = "MusicTestMidiInputActivity_broadcast";
	/**
	 * Velocity given to keys from the simulated input, whose broadcast carries none.
	 */
	private static final int KEY_VELOCITY = 80;
	/** The performance recorded while the record box is checked, in MediaHelper's folder. */
	private static final String RECORD_NAME = "performance.amr";
	/**
	 * Request codes told apart in onActivityResult. REQUEST_RECORD_AUDIO is used for the
	 * permission request.
	 */
	public static final int REQUEST_AURAL = 1;
	public static final int REQUEST_MEASURE = 2;
	public static final int REQUEST_READYGO = 3;
	public static final int REQUEST_HELP = 4;
	public static final int REQUEST_RESULT = 5;
	public static final int REQUEST_RECORD_AUDIO = 6;

	/**
	 * Set in onCreate, and cleared in onDestroy only while it still points at the screen being
	 * destroyed.
	 */
	public static MusicPlayActivity instance;
	/** Cursor positions left of this x are skipped until one reaches it; -1 filters nothing. */
	public static int fixBugFirstXValue = -1;
	/**
	 * Copied from the repeat box on every rebuild.
	 */
	public static boolean measureRepeat = false;
	/** Takes the hand of each note from its instrument (I1 right, I2 left) instead of its staff. */
	public static boolean changeLR = false;
	public static String musicId;
	public static int mMeasureStart = 0;
	public static int mMeasureEnd = 0;
	public static String mMusicName;
	/**
	 * Built once when the class loads, from AppConfig.USER_IP as it was then.
	 */
	public static String DEFAULT_SERVER = AppConfig.USER_IP + "/";
	public static String DEFAULT_SERVER_CDN = "http://cdn.example/";
	public static String currentUserId;
	public static String currentUserPhone;
	public static String classroomcode;
	/**
	 * True exactly when the last rebuild used MODE_RECOGNITION.
	 */
	public static boolean recognize4Homework = true;

	private RecyclerView recyclerView;
	private MusicPageAdpater adapter;
	private PdfLoader pdfLoader;
	private SimpleXmlDataProvider provider;
	private JSONObject score;
	private EventController eventController;
	private MidiInterface midi;
	private UsbMidiDevice usbMidi;
	/** The connection to the USB MIDI keyboard, while one is attached. */
	UsbDeviceConnection usbConnection;
	private MediaRecorder recorder;
	/** Plays the recording back. */
	MediaPlayer player;

	private Button play;
	private TextView speedText;
	private CheckBox leftHand, rightHand, waitMidi, metronome, audio, repeat, record;
	private int mode = EventController.MODE_RECOGNITION;
	/**
	 * speed is the chosen speed; builtSpeed is the speed the current events were built at. They
	 * differ only after the speed changes while a play is started, because otherwise a rebuild
	 * sets both.
	 */
	private int speed;
	private int builtSpeed;
	/**
	 * True once a play has started from the current events, so the next Play rebuilds first and
	 * drops that play's marks.
	 */
	private boolean needsRebuild;
	/**
	 * The hands chosen in the aural popup or by its broadcast. Both stay on until it answers.
	 */
	private boolean auralLeft = true, auralRight = true;
	private int from;
	private String pkScore;
	/** The recording ResultActivity uploads with a homework; made by the recorder when there is one. */
	String recordPath;
	/** Keys whose lamp is lit on the keyboard. */
	final Set<Integer> lamps = new HashSet<Integer>();
	/**
	 * wrongEvents counts each waited note event that got a wrong key once, however many wrong keys
	 * it got. lastWrongEvent remembers the last one counted.
	 */
	private NoteEvent lastWrongEvent;
	private int wrongEvents;
	/**
	 * resumedAt marks the start of a playing stretch in uptime milliseconds; spendTime sums the
	 * stretches.
	 */
	private long resumedAt, spendTime;

	/**
	 * The extras that onCreate reads back. "taskid", which showResult reads, is not set here and
	 * comes only from a caller that adds it.
	 */
	public static Intent createIntent(Context context, String pdfPath, String xmlPath, String musicName,
			String musicId, int from, String pkScore) {
		Intent intent = new Intent(context, MusicPlayActivity.class);
		intent.putExtra("pdfPath", pdfPath);
		intent.putExtra("xmlPath", xmlPath);
		intent.putExtra("musicName", musicName);
		intent.putExtra("musicId", musicId);
		intent.putExtra("from", from);
		intent.putExtra("pkScore", pkScore);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_play);
		getSupportActionBar().hide();
		// Set before anything can fail. A screen that finishes on a bad score still holds instance
		// until its onDestroy clears it.
		instance = this;
		SMApplication.phone.setMusicPlayPageOpen(true);
		Intent intent = getIntent();
		String pdfPath = intent.getStringExtra("pdfPath");
		musicId = intent.getStringExtra("musicId");
		mMusicName = intent.getStringExtra("musicName");
		from = intent.getIntExtra("from", 0);
		pkScore = intent.getStringExtra("pkScore");
		// These statics outlive the screen, so each score starts at the range 0 to 0.
		mMeasureStart = 0;
		mMeasureEnd = 0;
		UserInfoEntity user = SMApplication.phone.getUserInfo();
		if (user != null) {
			currentUserId = user.id;
			currentUserPhone = user.phone;
			classroomcode = user.classroom_code;
		}

		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		play = (Button) findViewById(R.id.play);
		speedText = (TextView) findViewById(R.id.speed);
		leftHand = (CheckBox) findViewById(R.id.left_hand);
		rightHand = (CheckBox) findViewById(R.id.right_hand);
		waitMidi = (CheckBox) findViewById(R.id.wait);
		metronome = (CheckBox) findViewById(R.id.metronome);
		audio = (CheckBox) findViewById(R.id.audio);
		repeat = (CheckBox) findViewById(R.id.repeat);
		record = (CheckBox) findViewById(R.id.record);
		for (int id : new int[] { R.id.play, R.id.stop, R.id.speed_down, R.id.speed_up, R.id.audio, R.id.record,
				R.id.listen, R.id.measure, R.id.midi_input, R.id.help }) {
			findViewById(id).setOnClickListener(this);
		}
		leftHand.setOnCheckedChangeListener(this);
		rightHand.setOnCheckedChangeListener(this);
		repeat.setOnCheckedChangeListener(this);
		((RadioGroup) findViewById(R.id.mode_group)).setOnCheckedChangeListener(this);

		try {
			// On an unreadable score the screen finishes before eventController exists.
			// onDestroy's null check then skips releasing the receiver, service binding and
			// loader, which were never set up.
			score = new JSONObject(readText(intent.getStringExtra("xmlPath")));
			// The hand rects are static and filled once; a new score starts them afresh.
			MusicXmlImpl.leftRects.clear();
			MusicXmlImpl.rightRects.clear();
			provider = new SimpleXmlDataProvider(this, score);
		} catch (Exception e) {
			Log.e(TAG, "score unreadable", e);
			ToastUtils.toast(this, R.string.read_failed);
			finish();
			return;
		}
		// The score's own tempo is the starting speed.
		speed = provider.getTempo();
		speedText.setText(String.valueOf(speed));

		pdfLoader = new PdfLoader(this, SVolley.getInstance().getBitmapMemoryCache(), SVolley.getInstance().getDiskCache());
		List<MusicPageAdpater.Item> items = new ArrayList<MusicPageAdpater.Item>();
		// One empty item per PDF page; the loop runs getPageCount times.
		for (int i = pdfLoader.getPageCount(pdfPath); i > 0; i--) {
			items.add(new MusicPageAdpater.Item());
		}
		adapter = new MusicPageAdpater(this, pdfLoader);
		adapter.setup(pdfPath, items, pdfPath);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);

		eventController = new EventController(this);
		eventController.setOnStateChangedListener(this);
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(ACTION_BROADCAST));
		// Binding is asynchronous, so midi stays null and notes stay silent until the service
		// connects.
		bindService(new Intent(this, MidiService.class), midiConnection, BIND_AUTO_CREATE);
		if (SMApplication.phone.getUsbIntent() != null) {
			// A keyboard attached before this screen opened is picked up from the intent
			// SMApplication.phone kept.
			setupUsbMidi(SMApplication.phone.getUsbIntent());
		}
		rebuildEvents();
	}

	/** The staff the hand boxes choose: both or neither is the whole score, else "1" (left) or "2" (right). */
	private String staff() {
		// Left only gives "1", right only gives "2", and both checked or both unchecked gives
		// Constant.staff.all.
		return leftHand.isChecked() == rightHand.isChecked() ? Constant.staff.all : leftHand.isChecked() ? "1" : "2";
	}

	/**
	 * Applies the screen's settings to the score and hands the events to the engine, in the order it
	 * needs them. Clears the marks of the last play and places the cursor where the play starts.
	 */
	private void rebuildEvents() {
		boolean left = leftHand.isChecked(), right = rightHand.isChecked();
		EventController.leftUncheck = !left;
		EventController.rightUncheck = !right;
		provider.setStaff(staff());
		provider.setStartAndEnd(mMeasureStart, mMeasureEnd);
		measureRepeat = repeat.isChecked();
		recognize4Homework = mode == EventController.MODE_RECOGNITION;
		// The score is built at the chosen speed; the build sets the global speed back to the tempo.
		Constant.beatSpeedValue = speed;
		builtSpeed = speed;
		eventController.setMode(mode);
		provider.init(this, score);
		eventController.updateEventsStart();
		eventController.setOffsetEvents(provider.getOffsetEvents());
		eventController.setNoteEvents(provider.getNoteEvents());
		eventController.setReadyBeanAndBeatEvents(provider.getReadyBean(), provider.getBeatEvents());
		eventController.updateEventsEnd();
		needsRebuild = false;

		// When MusicXmlImpl reports a divided score with a first rect, the cursor filter, start
		// page and scroll all come from that rect. Otherwise the filter is off and the play starts
		// at the top of page 0.
		boolean divided = MusicXmlImpl.divided && MusicXmlImpl.dividedFirstRect != null;
		fixBugFirstXValue = divided ? MusicXmlImpl.dividedFirstRect.left : -1;
		adapter.reset();
		for (PageSkipRect rect : provider.getSkipRect()) {
			addSkipRects(rect);
		}
		// With one hand chosen, the other hand's rects are added as skip rects: right only adds
		// leftRects, left only adds rightRects, and both or neither add none.
		for (PageSkipRect rect : !left && right ? MusicXmlImpl.leftRects
				: left && !right ? MusicXmlImpl.rightRects : new ArrayList<PageSkipRect>()) {
			addSkipRects(rect);
		}
		ReadyBean readyBean = provider.getReadyBean();
		int page = divided ? MusicXmlImpl.dividedFirstRectInPageNumber : 0;
		moveCursor(page, readyBean.cursorRect);
		// dividedFirstRectInHeight is in score page units; offsetPdf scales it to the view.
		offsetPdf(page, divided ? MusicXmlImpl.dividedFirstRectInHeight : 0);
		adapter.refreshMask();
		play.setText(R.string.music_play_start);
	}

	private void addSkipRects(PageSkipRect rect) {
		// Skip rect pages count from 1 and adapter positions from 0. A page outside the PDF is
		// ignored.
		if (isPage(rect.page - 1)) {
			adapter.updateSkipRects(rect.page - 1, rect.rectList, false);
		}
	}

	/** A setting that changes the events: rebuilt now, or once a started play is reset. */
	private void applySettings() {
		// While a play is started, only resetState is called here, and the rebuild then comes from
		// onStateReset.
		if (eventController.isStarted()) {
			eventController.resetState();
		} else {
			rebuildEvents();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.play) {
			// The first Play after a rebuild uses those events as they are. Setting needsRebuild
			// makes the Play after this one rebuild first. The play's stats are zeroed here, not
			// at completion, so they stay valid until showResult has read them.
			if (!eventController.isStarted()) {
				if (needsRebuild) {
					rebuildEvents();
				}
				needsRebuild = true;
				spendTime = 0;
				recordPath = null;
				wrongEvents = 0;
				lastWrongEvent = null;
				// The count-in plays first; its result starts the engine.
				startActivityForResult(MusicReadyGoActivity.createIntent(this), REQUEST_READYGO);
			} else if (eventController.isPlaying()) {
				eventController.pausePlaying();
			} else {
				eventController.resumePlaying();
			}
		} else if (id == R.id.stop) {
			eventController.resetState();
		} else if (id == R.id.audio) {
			// The popup opens only when the box becomes checked; unchecking opens nothing.
			if (audio.isChecked()) {
				openPopup(MusicAuralActivity.createIntent(this).putExtra("leftHand", auralLeft).putExtra("rightHand", auralRight),
						v, REQUEST_AURAL);
			}
		} else if (id == R.id.measure) {
			openPopup(MusicMeasureChooseActivity.createIntent(this), v, REQUEST_MEASURE);
		} else if (id == R.id.help) {
			openHelp();
		} else if (id == R.id.midi_input) {
			startActivity(MusicTestMidiInputActivity.createIntent(this));
		} else if (id == R.id.record) {
			// Permission is asked for when the box is checked without it. startRecording checks
			// again when the play starts, so a refusal just records nothing.
			if (record.isChecked() && !mayRecord()) {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.RECORD_AUDIO }, REQUEST_RECORD_AUDIO);
			}
		} else if (id == R.id.listen) {
			// The last player is stopped before a new one plays the recording.
			MediaHelper.stopPlay(this, player);
			MediaHelper.startPlay(this, player = new MediaPlayer(), RECORD_NAME);
		} else {
			// Steps of 10 with a floor of 20 and no ceiling: 25 down gives 20, and 20 down stays
			// 20.
			speed = Math.max(20, speed + (id == R.id.speed_up ? 10 : -10));
			speedText.setText(String.valueOf(speed));
			// For example, with tempo 120, events built at 100 and the speed raised to 110, the
			// velocity is 120 * 110 / 100 = 132. Integer division drops any fraction.
			if (eventController.isStarted()) {
				// The events were built at builtSpeed and the global speed then set to the tempo.
				eventController.requestUpdateVelocity(provider.getTempo() * speed / builtSpeed, provider);
			} else {
				rebuildEvents();
			}
		}
	}

	/** A popup placed over the control that opens it: its screen position and width, and the screen's scale. */
	private void openPopup(Intent intent, View menu, int requestCode) {
		// Coordinates are screen pixels; density lets the popup convert them.
		int[] xy = new int[2];
		menu.getLocationOnScreen(xy);
		intent.putExtra("scale", getResources().getDisplayMetrics().density).putExtra("menuLocationX", xy[0])
				.putExtra("menuLocationY", xy[1]).putExtra("menuWidth", menu.getWidth());
		startActivityForResult(intent, requestCode);
	}

	/** The help marks point at the top centre of the controls they explain. */
	private void openHelp() {
		// names and ids are matched by index, and each control adds the extras help_<name>_x and
		// help_<name>_y. The hand mark uses the left-hand box.
		String[] names = { "audio", "audition", "hand", "metronome", "pause", "practice", "record", "speed", "stop", "trim" };
		int[] ids = { R.id.audio, R.id.mode_audition, R.id.left_hand, R.id.metronome, R.id.play, R.id.mode_correction,
				R.id.record, R.id.speed, R.id.stop, R.id.measure };
		Intent help = MusicHelpActivity.createIntent(this);
		int[] xy = new int[2];
		for (int i = 0; i < ids.length; i++) {
			View control = findViewById(ids[i]);
			control.getLocationOnScreen(xy);
			help.putExtra("help_" + names[i] + "_x", xy[0] + control.getWidth() / 2).putExtra("help_" + names[i] + "_y", xy[1]);
		}
		startActivityForResult(help, REQUEST_HELP);
	}

	private boolean mayRecord() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
	}

	private void startRecording() {
		if (record.isChecked() && mayRecord()) {
			// A new recorder for each play. stopRecording hands it to MediaHelper and drops the
			// reference.
			MediaHelper.startRecord(this, recorder = new MediaRecorder(), RECORD_NAME);
		}
	}

	/** Ends the recording of the play; ResultActivity uploads the file it made. */
	private void stopRecording() {
		if (recorder != null) {
			MediaHelper.stopRecord(this, recorder);
			recorder = null;
			// recordPath is set only when the file exists after stopping; otherwise it is null.
			recordPath = MediaHelper.fileExists(this, RECORD_NAME) ? MediaHelper.getFolderDirectory() + RECORD_NAME : null;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the two hand boxes and the repeat box register this listener, and each of them
		// changes the events.
		applySettings();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id other than these three falls back to MODE_RECOGNITION.
		mode = checkedId == R.id.mode_correction ? EventController.MODE_CORRECTION
				: checkedId == R.id.mode_audition ? EventController.MODE_AUDITION
						: checkedId == R.id.mode_kala ? EventController.MODE_KALATION : EventController.MODE_RECOGNITION;
		applySettings();
	}

	/** A key pressed on the keyboard (or typed into the simulated input). */
	void onMidiNoteOn(int note, int velocity) {
		MidiNote midiNote = new MidiNote();
		midiNote.note = note;
		midiNote.velocity = velocity;
		midiNote.time = SystemClock.uptimeMillis();
		NoteEvent waited = eventController.getCurrentNoteEventForCheck();
		// Only in recognition mode while playing. For example, while 60 and 64 are waited for,
		// pressing 62 marks both notes as errors, while pressing 60 marks nothing here.
		if (eventController.getMode() == EventController.MODE_RECOGNITION && eventController.isPlaying()
				&& waited != null && !contains(waited.getNotes(), note)) {
			// A key that is none of the waited notes marks them as missed.
			for (Note n : waited.getNotes()) {
				addErrorMask(waited.getPage() - 1, n);
			}
			refreshMask(waited.getPage() - 1);
			// A second wrong key on the same event marks the notes again but adds nothing to
			// wrongEvents.
			if (waited != lastWrongEvent) {
				lastWrongEvent = waited;
				wrongEvents++;
			}
		}
		// Every key reaches the engine after any marks, right or wrong.
		eventController.receiveMidiNote(midiNote);
	}

	private static boolean contains(List<Note> notes, int key) {
		for (Note n : notes) {
			if (n.note == key) {
				return true;
			}
		}
		return false;
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are told apart by their "from" extra; unknown senders are ignored.
			String sender = intent.getStringExtra("from");
			if ("aural".equals(sender)) {
				// Missing extras keep the current choice.
				auralLeft = intent.getBooleanExtra("left", auralLeft);
				auralRight = intent.getBooleanExtra("right", auralRight);
			} else if ("test_midi".equals(sender)) {
				if ("input".equals(intent.getStringExtra("type"))) {
					int[] keys = intent.getIntArrayExtra("data");
					// A null data array sends nothing. Each key becomes a note-on at KEY_VELOCITY,
					// in array order.
					for (int i = 0; keys != null && i < keys.length; i++) {
						onMidiNoteOn(keys[i], KEY_VELOCITY);
					}
				} else {
					// Any other type is answered with the waited event's keys, plus whether the
					// type was "skip". With nothing waited, no answer is sent.
					NoteEvent waited = eventController.getCurrentNoteEventForCheck();
					if (waited != null) {
						List<Note> notes = waited.getNotes();
						int[] keys = new int[notes.size()];
						for (int i = 0; i < keys.length; i++) {
							keys[i] = notes.get(i).note;
						}
						Intent answer = new Intent(TEST_MIDI_BROADCAST);
						answer.putExtra("from", "music_play");
						answer.putExtra("skip", "skip".equals(intent.getStringExtra("type")));
						answer.putExtra("data", keys);
						LocalBroadcastManager.getInstance(MusicPlayActivity.this).sendBroadcast(answer);
					}
				}
			}
		}
	};

	private final ServiceConnection midiConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Null until the service connects and again after it disconnects. The playback methods
			// check it before use.
			midi = MidiInterface.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			midi = null;
		}
	};

	@Override
	public void onStateStartPlaying() {
		play.setText(R.string.music_play_pause);
		// Recording starts with the play itself, after the count-in, not when Play is pressed.
		startRecording();
	}

	@Override
	public void onStateResumePlaying() {
		resumedAt = SystemClock.uptimeMillis();
		play.setText(R.string.music_play_pause);
	}

	@Override
	public void onStatePausePlaying() {
		// Adds the stretch since the last resume; onStateCompleted does the same for the final
		// stretch.
		spendTime += SystemClock.uptimeMillis() - resumedAt;
		play.setText(R.string.music_play_resume);
	}

	@Override
	public void onStateReset() {
		// The recording of the reset play is stopped first; rebuildEvents then clears its marks
		// and moves the cursor back.
		stopRecording();
		rebuildEvents();
	}

	@Override
	public void onStateCompleted() {
		spendTime += SystemClock.uptimeMillis() - resumedAt;
		play.setText(R.string.music_play_start);
		stopRecording();
		adapter.refreshMask();
		// Audition ends without a result screen, and its marks stay on the pages.
		if (eventController.getMode() != EventController.MODE_AUDITION) {
			showResult();
		}
	}

	private void showResult() {
		// Wrong keys count as misses on top of the engine's errors. For example, correct 40,
		// warning 5, error 5 and 3 wrong events give total 50, miss 8, perfect 50 - 5 - 8 = 37,
		// and a score of "37/50".
		int total = eventController.getCorrectCount() + eventController.getWarningCount()
				+ eventController.getErrorCount();
		int miss = eventController.getErrorCount() + wrongEvents;
		int perfect = Math.max(0, total - eventController.getWarningCount() - miss);
		ResultModel model = new ResultModel();
		UserInfoEntity user = SMApplication.phone.getUserInfo();
		model.setUserName(user != null ? user.nickname : "");
		model.setMusicName(mMusicName);
		model.setPlayMode(getString(leftHand.isChecked() == rightHand.isChecked() ? R.string.music_play_both_hands
				: leftHand.isChecked() ? R.string.music_play_left_hand : R.string.music_play_right_hand));
		model.setSongMode(((TextView) findViewById(((RadioGroup) findViewById(R.id.mode_group)).getCheckedRadioButtonId()))
				.getText().toString());
		model.setScore(perfect + "/" + total);
		model.setPerfect(String.valueOf(perfect));
		model.setGood(String.valueOf(eventController.getWarningCount()));
		model.setMiss(String.valueOf(miss));

		int target;
		try {
			// A pkScore that is null or not a number falls back to 100 when from is 2, and 0
			// otherwise.
			target = Integer.parseInt(pkScore);
		} catch (NumberFormatException e) {
			target = from == 2 ? 100 : 0;
		}
		// "0-0" until a range is chosen in the measure popup.
		String section = mMeasureStart + "-" + mMeasureEnd;
		String staff = staff();
		String taskId = getIntent().getStringExtra("taskid");
		Intent result;
		if (mode == EventController.MODE_RECOGNITION || isWaitMidiChecked()) {
			// The play waited for the player, so it is scored by time: the music's own length from
			// the end of the count-in to the last note, against the time the player took.
			int velocity = Constant.beatSpeedValue;
			// For example, the last note at 65000 ms, a count-in of 5000, tempo 100 and velocity
			// 100 give 60000 ms. A player taking 75000 ms scores 60000 * 100 / 75000 = 80, and one
			// taking 60000 ms or less scores 100.
			long musicTime = (provider.getPlayNoteTime(provider.getNoteEvents().size() - 1) - MusicXmlImpl.getPlayTimekala())
					* provider.getTempo() / velocity;
			ScoreModel scoreModel = new ScoreModel(model);
			scoreModel.setMusicScore(String.valueOf(spendTime <= musicTime ? 100 : musicTime * 100 / spendTime));
			scoreModel.setMusicTime(formatTime(musicTime));
			scoreModel.setSpendTime(formatTime(spendTime));
			result = ResultActivity2.createIntent(this, scoreModel, String.valueOf(from), musicId, recordPath, mode,
					String.valueOf(speed), section, staff, String.valueOf(speed), taskId, target);
		} else {
			result = ResultActivity.createIntent(this, model, String.valueOf(from), musicId, recordPath, mode,
					String.valueOf(speed), section, staff, String.valueOf(speed), taskId, target);
		}
		// Its answer returns to onActivityResult under REQUEST_RESULT, whatever the result code.
		startActivityForResult(result, REQUEST_RESULT);
	}

	private static String formatTime(long ms) {
		// Negative times show as 0:00, and 125000 ms gives "2:05".
		long seconds = Math.max(0, ms) / 1000;
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// BaseActivity's override first offers the result to any BaseFragment.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_RESULT) {
			// "Where error" keeps the marks of the play on the pages; anything else starts afresh.
			if (resultCode == ResultActivity2.RESULT_WHERE_ERROR) {
				adapter.refreshMask();
			} else {
				rebuildEvents();
			}
		} else if (resultCode == RESULT_OK && data != null) {
			if (requestCode == REQUEST_AURAL) {
				auralLeft = data.getBooleanExtra("leftHand", auralLeft);
				auralRight = data.getBooleanExtra("rightHand", auralRight);
			} else if (requestCode == REQUEST_MEASURE) {
				// A missing extra sets that end back to 0.
				mMeasureStart = data.getIntExtra("start", 0);
				mMeasureEnd = data.getIntExtra("end", 0);
				applySettings();
			} else if (requestCode == REQUEST_HELP && data.getBooleanExtra("backClicked", false)) {
				finish();
			}
		} else if (requestCode == REQUEST_READYGO && resultCode == RESULT_OK) {
			// The count-in has finished, so the engine starts now.
			eventController.startPlaying();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A screen that is no longer visible pauses its play.
		if (eventController != null && eventController.isPlaying()) {
			eventController.pausePlaying();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer screen may already be the instance; only the owner clears it and the page-open
		// flag.
		if (instance == this) {
			instance = null;
			SMApplication.phone.setMusicPlayPageOpen(false);
		}
		if (eventController != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
			unbindService(midiConnection);
			eventController.release();
			pdfLoader.recycle();
			closeUsbMidi();
			stopRecording();
			MediaHelper.stopPlay(this, player);
		}
	}

	/**
	 * The USB MIDI keyboard the system handed to UsbIntentActivity: its MIDI streaming interface is
	 * read, and each key pressed comes in through onMidiNoteOn.
	 */
	public void setupUsbMidi(Intent intent) {
		// Any previous keyboard is closed first, so only one is read at a time.
		closeUsbMidi();
		UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
		UsbManager manager = (UsbManager) getSystemService(USB_SERVICE);
		for (int i = 0; device != null && i < device.getInterfaceCount(); i++) {
			UsbInterface usbInterface = device.getInterface(i);
			// USB audio class, subclass 3. usbConnection is assigned inside the test, so a device
			// that fails to open moves the loop on to the next interface.
			if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_AUDIO && usbInterface.getInterfaceSubclass() == 3
					&& (usbConnection = manager.openDevice(device)) != null) {
				usbMidi = new UsbMidiDevice(device, usbConnection, usbInterface);
				usbMidi.getTransmitter().setReceiver(keyboard);
				try {
					usbMidi.open();
				} catch (MidiUnavailableException e) {
					Log.e(TAG, "keyboard unreadable", e);
					closeUsbMidi();
				}
				// Only the first interface that opens is used, even when opening the MIDI device
				// then fails.
				return;
			}
		}
	}

	private void closeUsbMidi() {
		if (usbMidi != null) {
			usbMidi.close();
			usbMidi = null;
		}
		if (usbConnection != null) {
			usbConnection.close();
			usbConnection = null;
		}
	}

	/** Keys from the USB keyboard, on its reading thread; a note-on of velocity 0 is a release. */
	private final Receiver keyboard = new Receiver() {
		@Override
		public void send(MidiMessage message, long timeStamp) {
			final ShortMessage key = (ShortMessage) message;
			if (key.getCommand() == ShortMessage.NOTE_ON && key.getData2() > 0) {
				// onMidiNoteOn touches views and the engine, so it is posted to the UI thread. The
				// key is final so the Runnable can read it later.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onMidiNoteOn(key.getData1(), key.getData2());
					}
				});
			}
		}

		@Override
		public void close() {
		}
	};

	public IXmlDataProvider getXmlDataProvider() {
		return provider;
	}

	public RecyclerView getRecyclerView() {
		return recyclerView;
	}

	/**
	 * Every page-taking method checks its index here, so an out-of-range page does nothing.
	 */
	private boolean isPage(int page) {
		return page >= 0 && page < adapter.getItemCount();
	}

	public void offsetPdf(int page, float dy) {
		// dy is in score page units; it is scaled by view width over page width and negated to
		// scroll up. A page width of 1000, a view width of 500 and dy 200 give an offset of -100
		// px.
		if (isPage(page)) {
			((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(page,
					-Math.round(dy * recyclerView.getWidth() / provider.getPageWidth()));
		}
	}

	public void moveCursor(int page, Rect cursorRect) {
		// A null cursor rect leaves the cursor where it was.
		if (isPage(page) && cursorRect != null) {
			adapter.updateCursor(page, cursorRect);
		}
	}

	public void refreshMask(int page) {
		if (isPage(page)) {
			adapter.refreshMask(page);
		}
	}

	public void addErrorMask(int page, Note note) {
		// Notes without a rect are not marked. addWarningMask below applies the same rule.
		if (isPage(page) && note.rect != null) {
			adapter.addErrRect(page, note);
		}
	}

	public void addWarningMask(int page, Note note) {
		if (isPage(page) && note.rect != null) {
			adapter.addWarningRect(page, note);
		}
	}

	public void clearMask(int page, Note note) {
		if (isPage(page)) {
			adapter.clearMask(page, note);
		}
	}

	public void refreshCountdown(String text, RectF rect) {
		// Unlike the page methods, no index is checked here.
		adapter.refreshCountdown(text, rect);
	}

	public boolean isWaitMidiChecked() {
		return waitMidi.isChecked();
	}

	/** Karaoke plays to its accompaniment, so the synth stays silent and the count-in counts down. */
	public boolean isKalaMusicChecked() {
		return mode == EventController.MODE_KALATION;
	}

	/** The accompaniment starts with the count-in, so the music timeline starts at 0. */
	public int kalaTimeShiftCount() {
		return MusicXmlImpl.getPlayTimekala();
	}

	/** No accompaniment is cut for a measure range. */
	public int dividedKalaMp3Time() {
		return 0;
	}

	public int kalaWeakDurationMargin() {
		return 0;
	}

	public boolean isCheckedRight() {
		return rightHand.isChecked();
	}

	public boolean isCheckedLeft() {
		return leftHand.isChecked();
	}

	public boolean isBeatOn() {
		return metronome.isChecked();
	}

	public boolean isOpenAuralChecked() {
		return audio.isChecked();
	}

	public boolean isAuralRightChecked() {
		return auralRight;
	}

	public boolean isAuralLeftChecked() {
		return auralLeft;
	}

	public void playbackNote(Note note, boolean isSoundOn) {
		// Read once into a local, so a disconnect between the check and the call can't make it
		// null.
		MidiInterface synth = midi;
		if (synth != null && isSoundOn) {
			try {
				synth.send(note.channel, note.note, note.velocity, note.getDuration());
			} catch (RemoteException e) {
				Log.e(TAG, "synth gone", e);
			}
		}
	}

	public void playbackNotesOn(List<Note> notes) {
		MidiInterface synth = midi;
		if (synth != null) {
			try {
				synth.sendNotesOn(notes);
			} catch (RemoteException e) {
				Log.e(TAG, "synth gone", e);
			}
		}
	}

	public void sendLampsOn(List<Note> notes) {
		// Every change to lamps holds its lock.
		synchronized (lamps) {
			for (Note note : notes) {
				lamps.add(note.note);
			}
		}
	}

	public void sendLampsOff(List<Note> notes) {
		synchronized (lamps) {
			for (Note note : notes) {
				lamps.remove(note.note);
			}
		}
	}

	/**
	 * Reads the whole file before decoding it as UTF-8, so a character split across two 8192-byte
	 * reads still decodes whole.
	 */
	private static String readText(String path) throws java.io.IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
