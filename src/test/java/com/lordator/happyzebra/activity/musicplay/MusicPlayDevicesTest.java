/*
 * Checks the play screen against its hardware inputs. A USB MIDI keyboard attaches mid-play: its
 * attach intent resolves to UsbIntentActivity, and its notes arrive as one raw bulk transfer on
 * the screen's connection. The microphone is used in correction mode, where a MediaRecorder shadow
 * writes a file on stop. That file lets the tests check the recording's hand-off to the result
 * screen and its playback.
 */
package com.lordator.happyzebra.activity.musicplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Parcelable;

import com.lordator.base.Await;
import com.lordator.happyzebra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayDevicesTest {

	@Test
	public void aUsbKeyboardAttachedWhileThePlayScreenIsOpenHasItsNotesJudged() throws Exception {
		final MusicPlayActivity play = PlayHarness.open(0, null);
		PlayHarness.start(play);
		// An audio-class device with an audio control interface (subclass 1) and a MIDI streaming
		// interface (subclass 3), as the USB audio class defines them.
		UsbInterface control = new UsbInterface(0, 0, "Audio", UsbConstants.USB_CLASS_AUDIO, 1, 0);
		UsbInterface midi = new UsbInterface(1, 0, "MIDI", UsbConstants.USB_CLASS_AUDIO, 3, 0);
		// Endpoint 0x02 is bulk OUT and 0x81 is bulk IN; bit 7 of the address gives the direction.
		midi.setEndpoints(new Parcelable[] { new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
				new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0) });
		UsbConfiguration configuration = new UsbConfiguration(1, "", 0x80, 50);
		configuration.setInterfaces(new Parcelable[] { control, midi });
		UsbDevice keyboard = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0499, 0x1000, 0, 0, 0, "Maker", "Keys", "1.0",
				new UsbConfiguration[] { configuration }, null, false, false, true, false, false).build(new IUsbSerialReader.Default());
		// The device is registered with permission already granted, so opening it needs no
		// permission request.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsbManager.class)).addOrUpdateUsbDevice(keyboard, true);
		Intent attached = new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, keyboard);
		// The manifest must route the attach intent to UsbIntentActivity rather than to the play
		// screen.
		assertEquals(UsbIntentActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(attached, 0).get(0).activityInfo.name);
		// Android pauses the play screen while the activity that the intent resolves to runs.
		PlayHarness.screen.pause();
		// UsbIntentActivity finishes during create; the play screen, resumed afterwards, is the
		// one that reads from the keyboard.
		assertTrue(Robolectric.buildActivity(UsbIntentActivity.class, attached).create().get().isFinishing());
		PlayHarness.screen.resume();

		// One bulk transfer of USB-MIDI event packets: a wrong key 61, then keys 60 and 48 down, 60 up again.
		byte[] transfer = new byte[64];
		// Each 4-byte packet starts with a code index number on cable 0 (9 for note-on, 8 for
		// note-off), followed by the MIDI status, key and velocity. The remaining bytes of the 64
		// stay zero.
		System.arraycopy(new byte[] { 0x09, (byte) 0x90, 61, 90, 0x09, (byte) 0x90, 60, 90, 0x09, (byte) 0x90, 48, 70,
				0x08, (byte) 0x80, 60, 0 }, 0, transfer, 0, 16);
		shadowOf(play.usbConnection).writeIncomingData(transfer);
		// The connection is read off the main looper, so this polls with Await.until instead of
		// settle, until the chord 60 and 48 has moved the lamps to 64.
		Await.until(() -> play.lamps.equals(Collections.singleton(64)));
		// The wrong key 61 is marked just as it is with simulated input.
		assertEquals(2, PlayHarness.page(play, 0).errRects.size());
	}

	/** The microphone: a recording that stops leaves its file. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/**
		 * Writing this header leaves a non-empty file at the output path once recording stops.
		 */
		@Implementation
		protected void stop() {
			super.stop();
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				out.write("#!AMR\n".getBytes());
			} catch (IOException e) {
				// stop() cannot throw IOException, so a failed write fails the test as an
				// unchecked exception.
				throw new IllegalStateException(e);
			}
		}
	}

	@Test
	@Config(shadows = Microphone.class)
	public void aRecordedPlayGoesToTheResultAndPlaysBack() throws Exception {
		MusicPlayActivity play = openWithMicrophone();
		// Recording is toggled on before the play starts; the result intent's images extra then
		// holds the recording's path.
		play.findViewById(R.id.record).performClick();
		File recording = new File(playThrough(play).getStringExtra("images"));
		assertTrue(recording.exists());
		// Registering a 1000 ms duration with no preparation delay for that path lets the player
		// prepare it when listen is clicked.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		play.findViewById(R.id.listen).performClick();
		assertTrue(play.player.isPlaying());
	}

	@Test
	@Config(shadows = Microphone.class)
	public void aPlayWithoutRecordingHandsOnNoEarlierRecording() throws Exception {
		MusicPlayActivity play = openWithMicrophone();
		play.findViewById(R.id.record).performClick();
		assertNotNull(playThrough(play).getStringExtra("images"));
		// A second click turns recording off, so the next play hands on no path rather than the
		// first take's file.
		play.findViewById(R.id.record).performClick();
		assertNull(playThrough(play).getStringExtra("images"));
	}

	/** The play screen in correction mode, where the microphone may record. */
	private static MusicPlayActivity openWithMicrophone() throws Exception {
		// Recording needs the audio permission, mounted external storage and StatFs figures for
		// it; 1 << 20 blocks are registered as total, free and available.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
		MusicPlayActivity play = PlayHarness.open(0, null);
		play.findViewById(R.id.mode_correction).performClick();
		return play;
	}

	/** Plays the whole score untouched; the result screen that it opens. */
	private static Intent playThrough(MusicPlayActivity play) {
		PlayHarness.start(play);
		// 9200 ms after start runs through the whole score with no keys pressed.
		PlayHarness.advance(9200);
		return PlayHarness.resultOf(play, ResultActivity.class);
	}
}
