/*
 * Tests of MipcaActivityCapture, the scanning screen. A frame decoded by the ScanCamera test
 * double is checked against the replacement server, and the outcome is stored in shared
 * preferences or shown as a toast or dialog. The server is seeded with one device code and one
 * library card. The activity is opened with user 2 and an optional bound hardware code, and a scan
 * feeds a frame holding the given text. A successful scan beeps and vibrates. A library card's
 * result goes into the activation_code preference, and a device code asks before it is stored as
 * the hardware name.
 */
package com.lordator.happyzebra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.lordator.base.Await;
import com.lordator.happyzebra.activity.zxing.ScanCamera;
import com.lordator.replacement.CaptureApi;
import com.lordator.replacement.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest {
	private ReplacementServer server;
	private MipcaActivityCapture mipca;
	private ScanCamera camera;

	@Before
	public void startServer() {
		server = ReplacementServer.start();
		// One device code and one library card, both pointing at the same library and music entry.
		addCode("BJ20240001", "device");
		addCode("KP-7001", "library");
		// Every media source reports a 120 ms duration, so the beep can be prepared and started
		// under the media player shadow.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120, 0));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Stores a scan code on the server under its text. The server decides the scan result from its
	 * kind.
	 */
	private void addCode(String text, String kind) {
		CaptureApi.ScanCode code = new CaptureApi.ScanCode();
		code.kind = kind;
		code.music_library_id = "12";
		code.music_id = "24633";
		code.name = "Karaoke Classics";
		server.state.scanCodes.put(text, code);
	}

	private void open(String hardwareCode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MipcaActivityCapture.class)
				.putExtra("userid", "2").putExtra("hardware_code", hardwareCode);
		// setup runs the activity through create, start and resume before the camera surface is
		// reported ready.
		mipca = Robolectric.buildActivity(MipcaActivityCapture.class, intent).setup().get();
		// Marks the preview surface as ready so the activity starts decoding through this camera.
		camera = ScanCamera.surfaceReady(mipca);
	}

	private void scan(String text) throws Exception {
		// Builds a frame that decodes to the text, or to nothing when the text is null, and hands
		// it to the activity.
		camera.feed(camera.frame(text));
	}

	private SharedPreferences prefs() {
		// The preference file name is the one the activity writes to.
		return RuntimeEnvironment.getApplication().getSharedPreferences("ADHZ_FiILE", Context.MODE_PRIVATE);
	}

	@Test
	public void frameWithoutCodeKeepsScanning() throws Exception {
		open("BT-PIANO-001");
		// A frame with no code makes the activity ask for another frame instead of finishing.
		assertTrue(camera.asksAgainAfter(camera.feed(camera.frame(null))));
		assertFalse(mipca.isFinishing());
	}

	@Test
	public void libraryCardIsDecodedCheckedAndStored() throws Exception {
		open("BT-PIANO-001");
		// A card URL: the code is taken from after code=.
		scan("http://api.musicschool.example/card?code=KP-7001");
		Await.until(mipca::isFinishing);

		// The beep player is read from the activity's field, which must be in the STARTED state.
		MediaPlayer beep = ReflectionHelpers.getField(mipca, "mediaPlayer");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(beep).getState());
		Vibrator vibrator = (Vibrator) mipca.getSystemService(Context.VIBRATOR_SERVICE);
		// A successful scan vibrates for 200 ms.
		assertEquals(200, shadowOf(vibrator).getMilliseconds());
		// The first claim stores a confirmation along with the library id and the scanned code,
		// and the server now records user 2 as the card's owner.
		assertEquals("kalapiano_confirm", prefs().getString("activation_code", null));
		assertEquals("12", prefs().getString("library_id", null));
		assertEquals("KP-7001", prefs().getString("scan_code", null));
		assertEquals("2", server.state.scanCodes.get("KP-7001").userid);

		open("BT-PIANO-001");
		// A second scan of a card the same user already owns gets "kalapiano" and a success toast
		// naming the library.
		scan("http://api.musicschool.example/card?code=KP-7001");
		Await.until(mipca::isFinishing);
		assertEquals("kalapiano", prefs().getString("activation_code", null));
		assertEquals("卡拉钢琴《Karaoke Classics》,获取成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cardTakenByAnotherUserFails() throws Exception {
		// The card already belongs to user 3, so user 2's claim fails and the server's error text
		// is stored.
		server.state.scanCodes.get("KP-7001").userid = "3";
		open("BT-PIANO-001");
		// Bare code= text without a URL in front is also read as a card code.
		scan("code=KP-7001");
		Await.until(mipca::isFinishing);
		assertEquals("kalapiano_fail", prefs().getString("activation_code", null));
		assertEquals("the card is used already", prefs().getString("data_err", null));
	}

	@Test
	public void deviceCodeAsksBeforeBecomingTheDefaultDevice() throws Exception {
		open("BT-PIANO-001");
		scan("BJ20240001");
		// A device code shows a confirmation dialog and leaves the activity open until it is
		// answered.
		Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertFalse(mipca.isFinishing());

		// Confirming stores the scanned code as the hardware name and finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Await.until(mipca::isFinishing);
		assertEquals("BJ20240001", prefs().getString("hardware_name", null));
		assertTrue(mipca.isFinishing());
	}

	@Test
	public void deviceCodeWithoutBoundHardwareStoresNoActivation() throws Exception {
		// With no bound hardware code, a device scan stores noActivation instead of asking.
		open(null);
		scan("BJ20240001");
		Await.until(mipca::isFinishing);
		assertEquals("noActivation", prefs().getString("activation_code", null));
	}

	@Test
	public void markerWithNothingAfterItIsAnUnknownCode() throws Exception {
		open("BT-PIANO-001");
		// The marker with nothing after it gives an empty code, which the server does not know, so
		// the scan ends with the recognition-failed toast.
		scan("http://api.musicschool.example/card?code=");
		Await.until(mipca::isFinishing);
		assertEquals("二维码识别失败！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void textThatIsNoCodeIsRefusedWithoutAsking() throws Exception {
		open("BT-PIANO-001");
		// Text with neither a marker nor a known code is refused with the invalid-code toast. No
		// dialog is shown.
		scan("https://example.org/some/long/page");
		Await.until(mipca::isFinishing);
		assertTrue(mipca.isFinishing());
		assertEquals("无效的二维码", ShadowToast.getTextOfLatestToast());
	}
}
