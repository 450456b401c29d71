/*
 * Test support for the play screen. open replaces the synth binding and copies the score files
 * into the cache before building the activity. start and press act as the player would, and page
 * and resultOf read what the screen produced. settle and advance drive every live looper, so tests
 * decide exactly when engine work runs.
 */
package com.lordator.happyzebra.activity.musicplay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.lordator.happyzebra.activity.musicplay.toolbox.MidiInterface;
import com.lordator.happyzebra.activity.musicplay.toolbox.MidiService;
import com.lordator.happyzebra.activity.musicplay.xml.event.Note;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Opens the play screen on the test score and moves the engine's clock. */
final class PlayHarness {

	/** Keys the synth binding was asked to sound, as "channel:key". */
	static final class Synth extends MidiInterface.Stub {
		final List<String> played = new ArrayList<String>();

		@Override
		public synchronized void send(int channel, int note, int velocity, long duration) {
			played.add(channel + ":" + note);
		}

		@Override
		public synchronized void sendNotesOn(List<Note> notes) {
			for (Note n : notes) {
				// Notes not flagged shouldPlayback are left out, so played holds only what would
				// sound.
				if (n.shouldPlayback) {
					played.add(n.channel + ":" + n.note);
				}
			}
		}
	}

	/**
	 * Replaced by every open, so no test sees keys that an earlier one played.
	 */
	static Synth synth = new Synth();
	/** The controller of the play screen open() opened last, to pause and resume it as Android does. */
	static ActivityController<MusicPlayActivity> screen;

	static File file(String name) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File file = new File(app.getCacheDir(), name);
		// The file is read from the test classpath under /musicplay/ and overwrites any earlier
		// copy.
		try (InputStream in = PlayHarness.class.getResourceAsStream("/musicplay/" + name)) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}

	static MusicPlayActivity open(int from, String pkScore) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		synth = new Synth();
		// Binding MidiService now hands the activity this Synth as its binder.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app, MidiService.class), synth);
		Intent intent = MusicPlayActivity.createIntent(app, file("score.pdf").getPath(),
				file("score.json").getPath(), "Twinkle", "m1", from, pkScore);
		// setup runs create, start and resume; the extra 200 ms lets work posted during setup run
		// before the test looks.
		screen = Robolectric.buildActivity(MusicPlayActivity.class, intent).setup();
		advance(200);
		return screen.get();
	}

	/** Runs the main looper and the engine's threads until nothing is due at the current time. */
	static void settle() {
		// Each of the three rounds idles the background loopers before the main one. A message
		// that one looper posts to another is therefore handled within the same call, while a
		// longer chain stays queued. Loopers whose thread has ended are skipped.
		for (int round = 0; round < 3; round++) {
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
					shadowOf(looper).idle();
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Moves the clock on in 10 ms steps, letting every thread do what falls due. */
	static void advance(long ms) {
		// The clock moves only in 10 ms steps, so a duration that is not a multiple of 10 rounds
		// up: advance(205) makes 21 steps, or 210 ms.
		for (long t = 0; t < ms; t += 10) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			settle();
		}
	}

	static MusicPageAdpater.Item page(MusicPlayActivity activity, int page) {
		return ((MusicPageAdpater) activity.getRecyclerView().getAdapter()).getItems().get(page);
	}

	/** The screen the play screen started last, checked to be the given one. */
	static Intent resultOf(android.app.Activity activity, Class<?> screen) {
		// getNextStartedActivity takes the intent off the queue, so two calls check two successive
		// starts; if nothing was started, the null result fails on getComponent.
		Intent result = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), result.getComponent().getClassName());
		return result;
	}

	/** Starts the play as the player does: the play button, then the count-in's answer. */
	static void start(MusicPlayActivity activity) {
		activity.findViewById(com.lordator.happyzebra.R.id.play).performClick();
		// Answering the count-in with RESULT_OK at once skips its countdown.
		shadowOf(activity).receiveResult(resultOf(activity, MusicReadyGoActivity.class), android.app.Activity.RESULT_OK, null);
	}

	/** Keys typed into the simulated MIDI input, as MusicTestMidiInputActivity sends them. */
	static void press(int... keys) {
		Intent intent = new Intent(MusicPlayActivity.ACTION_BROADCAST);
		intent.putExtra("from", "test_midi");
		intent.putExtra("type", "input");
		// Several keys in one broadcast arrive together as one input, as a chord.
		intent.putExtra("data", keys);
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
		// settle makes the screen's receiver and its judging run before press returns.
		settle();
	}

	private PlayHarness() {
	}
}
