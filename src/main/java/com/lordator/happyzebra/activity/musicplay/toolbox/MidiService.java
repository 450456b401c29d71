/*
 * Bound Android service that plays notes through a software MIDI synthesizer. On creation a
 * background task loads an SF2 sound bank from the app assets. The synthesizer opens once the bank
 * is loaded and at least one client is bound, whichever of the two happens last. Binder calls
 * queue NoteRunnables on a thread pool. Each runnable sends NOTE_ON, then posts the matching
 * NOTE_OFF to a Handler after the note's duration. When the last client unbinds, the service
 * closes the synthesizer, drops the bank and starts loading it again.
 */
package com.lordator.happyzebra.activity.musicplay.toolbox;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import cn.zenvono.com.sun.media.sound.SF2Soundbank;
import cn.zenvono.com.sun.media.sound.SoftSynthesizer;

import com.lordator.happyzebra.activity.musicplay.xml.event.Note;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import jp.kshoji.javax.sound.midi.InvalidMidiDataException;
import jp.kshoji.javax.sound.midi.MidiUnavailableException;
import jp.kshoji.javax.sound.midi.Receiver;
import jp.kshoji.javax.sound.midi.ShortMessage;
import jp.kshoji.javax.sound.midi.Soundbank;

public class MidiService extends Service {
	private static final String TAG = "MidiService";

	/**
	 * MIDI合成器
	 */
	private SoftSynthesizer synth;
	
	/**
	 * SF2音色库
	 */
	private SF2Soundbank soundbank;

	/**
	 * 音色库载入线程
	 */
	private SoundbankTask soundbankTask;

	/**
	 * MIDI接收器
	 */
	private Receiver recv;

	/**
	 * Service的绑定数
	 */
	private int boundCount = 0;

	private static final int CHANNEL_NOTE = 0;
	private static final int CHANNEL_BEAT = 1;

	/**
	 * This executor keeps 3 threads and adds more, up to 10, only after the 128-slot queue fills.
	 * Once it is full, ThreadPoolExecutor's default policy throws RejectedExecutionException.
	 */
	private ExecutorService executor = new ThreadPoolExecutor(3, 10, 1L, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

	public static final int MSG_NOTE_ON_1 = 10;
	public static final int MSG_NOTE_OFF_1 = 11;
	public static final int MSG_BEAT_ON_1 = 12;
	public static final int MSG_BEAT_OFF_1 = 13;

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
		soundbankTask = new SoundbankTask();
		soundbankTask.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// shutdown stops new tasks while letting queued ones run. Clearing recv afterwards makes
		// their sendNote calls and any delayed NOTE_OFFs drop silently.
		executor.shutdown();
		soundbank = null;
		if (synth != null) {
			synth.close();
			synth = null;
			recv = null;
		}
	}

	private final MidiInterface.Stub binder = new MidiInterface.Stub() {
		@Override
		public void send(int channel, int note, int velocity, long duration) throws RemoteException {
			// The call only enqueues work, so the caller returns without waiting for the note to
			// sound or end.
			executor.execute(new NoteRunnable(MidiService.this, channel, note, velocity, duration));
		}

		@Override
		public void sendNotesOn(List<Note> notes) throws RemoteException {
			// Each note gets its own task, so the notes of a chord start almost together, but the
			// pool does not fix their order.
			for (Note note : notes) {
				if (!note.shouldPlayback) {
					continue;
				}
				executor.execute(new NoteRunnable(MidiService.this, note.channel, note.note, note.velocity, note.getRemoteDuration()));
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		boundCount++;
		logcat("Midi onBind");
		// If the bank is still loading, nothing opens here. onPostExecute opens the synthesizer
		// later because boundCount is then above zero.
		if (synth == null && soundbank != null) {
			openSynth(soundbank);
		}
		return binder;
	}

	@Override
	public void onRebind(Intent intent) {
		// Since onUnbind returns true, binds that come after every client has left arrive here
		// instead of onBind, so this method repeats the same counting and opening.
		boundCount++;
		logcat("Midi onRebind");
		if (synth == null && soundbank != null) {
			openSynth(soundbank);
		}
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		boundCount--;
		logcat("Midi onUnbind");
		// The check on synth leaves the bank loaded if the synthesizer never opened.
		if (boundCount == 0 && synth != null) {
			synth.close();
			synth = null;
			recv = null;
			soundbank = null;
			// A load that is already running is reused, not started a second time.
			if (soundbankTask == null) {
				soundbankTask = new SoundbankTask();
				soundbankTask.execute();
			}
		}
		return true;
	}

	private void openSynth(Soundbank soundbnk) {
		try {
			synth = new SoftSynthesizer();
			synth.open();
			synth.loadAllInstruments(soundbank);
			// Channel 0 gets program 0 and channel 1 gets program 1, both with the same controller
			// 74 setting.
			synth.getChannels()[0].programChange(0);
			synth.getChannels()[0].controlChange(74, 100);
			synth.getChannels()[1].programChange(1);
			synth.getChannels()[1].controlChange(74, 100);
			recv = synth.getReceiver();
		} catch (MidiUnavailableException e) {
			e.printStackTrace();
		}
	}

	public void sendNote(int command, int channel, int note, int velocity) {
		// Until the synth is open, recv is null and notes are dropped without error. It is read
		// once, as onDestroy may clear it meanwhile.
		Receiver receiver = recv;
		if (receiver != null) {
			try {
				ShortMessage msg = new ShortMessage(command, channel, note, velocity);
				// A timestamp of -1 asks the receiver to play the message at once.
				receiver.send(msg, -1);
			} catch (InvalidMidiDataException e) {
				e.printStackTrace();
			}
		}
	}

	private class SoundbankTask extends AsyncTask<Void, Void, SF2Soundbank> {
		@Override
		protected SF2Soundbank doInBackground(Void... params) {
			SF2Soundbank soundbank;
			try {
				// On a read failure the result is null, so soundbank is left null.
				soundbank = new SF2Soundbank(getAssets().open("SmallTimGM6mb.sf2"));
			} catch (IOException e) {
				e.printStackTrace();
				soundbank = null;
			}
			return soundbank;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Clearing the reference lets onUnbind start a new load later.
			soundbankTask = null;
		}

		@Override
		protected void onPostExecute(SF2Soundbank sf) {
			super.onPostExecute(sf);
			soundbankTask = null;
			soundbank = sf;
			// This covers clients that bound before the load finished.
			if (boundCount > 0) {
				openSynth(sf);
			}
		}
	}

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
		}
	};

	/**
	 * The queue is static, so every MidiService instance's executor shares it.
	 */
	private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(128);

	private Handler handler = new Handler();

	private void logcat(String msg) {
		Log.d(TAG, msg);
	}

	static class NoteRunnable implements Runnable {
		MidiService midiService;

		int channel;
		int note;
		int velocity;
		long duration;

		public NoteRunnable(MidiService midiService, int channel, int note, int velocity, long duration) {
			super();
			this.midiService = midiService;
			this.channel = channel;
			this.note = note;
			this.velocity = velocity;
			this.duration = duration;
		}

		public void run() {
			midiService.sendNote(ShortMessage.NOTE_ON, this.channel, this.note, velocity);
			// The Handler comes from onCreate, so NOTE_OFF runs on the main thread duration
			// milliseconds later, with the same channel, note and velocity as the NOTE_ON.
			midiService.handler.postDelayed(new Runnable() {
				public void run() {
					midiService.sendNote(ShortMessage.NOTE_OFF, channel, note, velocity);
				}
			}, duration);
		}
	}
}
