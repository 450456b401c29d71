/*
 * Starts MidiService under Robolectric, reaches it through its binder as a client in another
 * process would, and checks which notes its SoftSynthesizer receives and when their note-offs
 * arrive. Note-ons come from the service's own threads, so waitForHeard polls in real time.
 * Note-offs are released by advancing the paused main looper clock with idle. synth is read from
 * the service by reflection once the service has created it.
 */
package com.lordator.happyzebra.activity.musicplay.toolbox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.lordator.base.Await;
import com.lordator.happyzebra.activity.musicplay.xml.event.NoteEvent;
import com.lordator.happyzebra.xml.musicbean.Constant;
import com.lordator.happyzebra.xml.musicbean.NoteData;
import com.lordator.happyzebra.xml.musicbean.PlayNoteData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import cn.zenvono.com.sun.media.sound.SoftSynthesizer;
import jp.kshoji.javax.sound.midi.MidiMessage;
import jp.kshoji.javax.sound.midi.ShortMessage;

@RunWith(RobolectricTestRunner.class)
public class MidiServiceTest {

	private SoftSynthesizer synth;

	/** The notes the synth has sounded and released, as "on 60" / "off 60". */
	private List<String> heard() {
		List<String> heard = new ArrayList<String>();
		for (MidiMessage m : synth.getReceived()) {
			// Every received message is cast to ShortMessage, so any other message type would make
			// this throw.
			ShortMessage s = (ShortMessage) m;
			if (s.getCommand() == ShortMessage.NOTE_ON || s.getCommand() == ShortMessage.NOTE_OFF) {
				heard.add((s.getCommand() == ShortMessage.NOTE_ON ? "on " : "off ") + s.getData1());
			}
		}
		return heard;
	}

	/** Waits for the service's threads to sound n notes, then lets their note-offs reach its handler. */
	private void waitForHeard(int n) throws InterruptedException {
		// Polls at most 200 times, about 2 seconds. If fewer than n notes arrive it returns
		// quietly, and the assertion that follows reports the shortfall.
		for (int i = 0; i < 200 && heard().size() < n; i++) {
			Thread.sleep(10);
		}
		Thread.sleep(50);
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void playsANoteAndAChordThroughItsBinder() throws Exception {
		MidiService service = Robolectric.buildService(MidiService.class).create().get();
		final IBinder binder = service.onBind(new Intent());
		// The service sets this field asynchronously after create, so it is polled rather than
		// read once.
		Await.until(() -> (synth = ReflectionHelpers.getField(service, "synth")) != null);
		// The play screen reaches the service in its own process: through Parcels.
		MidiInterface midi = MidiInterface.Stub.asInterface(new Binder() {
			@Override
			public IInterface queryLocalInterface(String descriptor) {
				// Returning null makes Stub.asInterface build a proxy instead of handing back the
				// local object. Every call is therefore marshalled into Parcels, and onTransact
				// replays it into the real binder.
				return null;
			}

			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return binder.transact(code, data, reply, flags);
			}
		});

		// 72 is the key heard below. Its note-off comes after exactly 300 ms of looper time, as
		// the 299 + 1 split shows.
		midi.send(0, 72, 90, 300);
		waitForHeard(1);
		idle(299);
		assertEquals(Arrays.asList("on 72"), heard());
		idle(1);
		assertEquals(Arrays.asList("on 72", "off 72"), heard());

		PlayNoteData chord = new PlayNoteData();
		chord.noteDatas = new ArrayList<NoteData>();
		for (String key : new String[] { "60", "64" }) {
			NoteData note = new NoteData();
			note.key = key;
			note.playDuration = key.equals("60") ? 500 : 1000;
			chord.noteDatas.add(note);
		}
		// playDuration 500 and 1000 become note-offs 500 ms and 1000 ms after the chord starts.
		midi.sendNotesOn(new NoteEvent(chord, Constant.beatSpeedValue).getNotes());
		waitForHeard(4);
		// The two note-ons may arrive in either order, so they are compared as sets.
		assertEquals(new HashSet<String>(Arrays.asList("on 60", "on 64")), new HashSet<String>(heard().subList(2, 4)));
		idle(500);
		assertEquals("off 60", heard().get(4));
		// Only one note-off so far: key 64 is still sounding at 500 ms.
		assertEquals(5, heard().size());
		idle(500);
		assertEquals("off 64", heard().get(5));
	}
}
