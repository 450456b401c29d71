/*
 * Opens each popup that the play screen launches, using the exact intent the screen started,
 * drives it, and feeds its result back to the play screen. The tests then check the play screen's
 * state: which hands the synth plays, the measure range chosen on the keypad, the count-in and the
 * help overlay. They also check the simulated MIDI keyboard, which reads the awaited notes and
 * sends typed ones.
 */
package com.lordator.happyzebra.activity.musicplay;

import static com.lordator.happyzebra.activity.musicplay.PlayHarness.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.app.Activity.RESULT_OK;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lordator.happyzebra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MusicPopupsTest {

	/** Clicks a control of the play screen and returns the popup it opens. */
	private static <T extends Activity> T open(MusicPlayActivity play, int control, Class<T> popup) {
		play.findViewById(control).performClick();
		// resultOf takes the screen's last started intent, so the popup gets the extras the play
		// screen sent and its result can be matched to that request.
		return Robolectric.buildActivity(popup, PlayHarness.resultOf(play, popup)).setup().get();
	}

	/** Hands the popup's result back to the play screen. */
	private static void answer(MusicPlayActivity play, Activity popup) {
		assertTrue(popup.isFinishing());
		// The popup's own intent identifies the request, so onActivityResult sees the play
		// screen's request code together with the popup's result code and data.
		shadowOf(play).receiveResult(popup.getIntent(), shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
	}

	/** A touch on the keypad at a point of its 205x287 design. */
	private static void tap(Activity popup, int x, int y) {
		View keypad = popup.findViewById(R.id.measure_chooser_view);
		// Coordinates are multiplied by the scale the play screen passed; without that extra the
		// scale is 0 and every tap lands at the origin.
		float scale = popup.getIntent().getFloatExtra("scale", 0);
		keypad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x * scale, y * scale, 0));
	}

	@Test
	public void theHandsPopupChoosesWhichHandsTheSynthPlays() throws Exception {
		MusicPlayActivity play = PlayHarness.open(0, null);
		MusicAuralActivity popup = open(play, R.id.audio, MusicAuralActivity.class);
		// The popup reports each hand change while still open: after settle, the play screen
		// already has the right hand off.
		popup.findViewById(R.id.btn_right_hand).performClick();
		settle();
		assertFalse(play.isAuralRightChecked());
		assertTrue(play.isAuralLeftChecked());
		popup.findViewById(R.id.btn_left_hand).performClick();
		// With the left hand turned off too and the popup finished, the play screen clears left
		// but keeps the aural switch on.
		popup.finish();
		answer(play, popup);
		assertFalse(play.isAuralLeftChecked());
		assertTrue(play.isOpenAuralChecked());

		// a popup the system re-creates closes at once with the hands it was given
		Activity restored = Robolectric.buildActivity(MusicAuralActivity.class,
				MusicAuralActivity.createIntent(play).putExtra("leftHand", true)).setup().recreate().get();
		assertTrue(restored.isFinishing());
		assertEquals(RESULT_OK, shadowOf(restored).getResultCode());
		assertTrue(shadowOf(restored).getResultIntent().getBooleanExtra("leftHand", false));
	}

	@Test
	public void theMeasureKeypadSetsTheRangeToPlay() throws Exception {
		MusicPlayActivity play = PlayHarness.open(0, null);
		MusicMeasureChooseActivity popup = open(play, R.id.measure, MusicMeasureChooseActivity.class);
		tap(popup, 85, 90); // 2
		tap(popup, 160, 30); // the end field
		tap(popup, 125, 90); // 3
		tap(popup, 110, 240); // confirm
		answer(play, popup);
		// The range lands in static fields of MusicPlayActivity. The cursor moves to x 400, the
		// start of measure 2, just as when the range comes straight through onActivityResult.
		assertEquals(2, MusicPlayActivity.mMeasureStart);
		assertEquals(3, MusicPlayActivity.mMeasureEnd);
		assertEquals(400, PlayHarness.page(play, 0).cursorRect.left);
	}

	@Test
	public void theKeypadRefusesAnEndBeforeTheStartAndClearsToTheWholePiece() throws Exception {
		MusicPlayActivity play = PlayHarness.open(0, null);
		MusicMeasureChooseActivity popup = open(play, R.id.measure, MusicMeasureChooseActivity.class);
		tap(popup, 125, 90); // 3
		tap(popup, 160, 30);
		tap(popup, 85, 90); // 2
		tap(popup, 110, 240);
		// A start of 3 with an end of 2 is refused: the keypad stays open and shows a toast.
		assertFalse(popup.isFinishing());
		assertEquals("起始范围不能大于结束范围", ShadowToast.getTextOfLatestToast());
		tap(popup, 175, 200); // clear all
		// Clear all sets the result at once with an end of 0, and a start of 0 then means the
		// whole piece.
		assertEquals(0, shadowOf(popup).getResultIntent().getIntExtra("end", -1));
		answer(play, popup);
		assertEquals(0, MusicPlayActivity.mMeasureStart);
	}

	@Test
	public void theCountInStartsThePlayWhenItHasShownGo() throws Exception {
		MusicPlayActivity play = PlayHarness.open(0, null);
		MusicReadyGoActivity popup = open(play, R.id.play, MusicReadyGoActivity.class);
		// finish() during the count-in is ignored; the popup stays open until it has shown GO,
		// which happens within 4500 ms.
		popup.finish();
		assertFalse(popup.isFinishing());
		ShadowLooper.idleMainLooper(4500, TimeUnit.MILLISECONDS);
		assertEquals("GO", ((TextView) popup.findViewById(R.id.readygo_label_view)).getText().toString());
		assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
		TextView button = (TextView) play.findViewById(R.id.play);
		// The count-in's RESULT_OK alone does not start the play; the button turns to pause only
		// once the play screen receives the answer.
		assertEquals(play.getString(R.string.music_play_start), button.getText());
		answer(play, popup);
		settle();
		assertEquals(play.getString(R.string.music_play_pause), button.getText());
	}

	@Test
	public void helpPointsAtTheControlsAndItsBackLeavesThePlayScreen() throws Exception {
		MusicPlayActivity play = PlayHarness.open(0, null);
		MusicHelpActivity popup = open(play, R.id.help, MusicHelpActivity.class);
		View stop = play.findViewById(R.id.stop), mark = popup.findViewById(R.id.help_stop);
		int[] xy = new int[2];
		stop.getLocationOnScreen(xy);
		// The help mark is placed so that its bottom edge meets the top of the real stop button on
		// screen.
		assertEquals(xy[1], Math.round(mark.getY()) + mark.getLayoutParams().height);
		popup.findViewById(R.id.back).performClick();
		answer(play, popup);
		// Back in the help popup ends the play screen as well.
		assertTrue(play.isFinishing());
	}

	@Test
	public void theSimulatedKeyboardAsksForTheWaitedNotesAndSkipsByPlayingThem() throws Exception {
		MusicPlayActivity play = PlayHarness.open(0, null);
		PlayHarness.start(play);
		settle();
		MusicTestMidiInputActivity keys = open(play, R.id.midi_input, MusicTestMidiInputActivity.class);
		keys.findViewById(R.id.hint).performClick();
		settle();
		// hint fills the request field with the awaited keys, joined by commas.
		assertEquals("60,48", ((TextView) keys.findViewById(R.id.request_input)).getText().toString());
		// skip sends those keys as input, which completes the first chord and moves the lamps to
		// 64.
		keys.findViewById(R.id.skip).performClick();
		settle();
		assertEquals(Collections.singleton(64), play.lamps);
	}

	@Test
	public void typedNotesMustBeNumbersBetweenCommas() throws Exception {
		MusicPlayActivity play = PlayHarness.open(0, null);
		PlayHarness.start(play);
		settle();
		MusicTestMidiInputActivity keys = open(play, R.id.midi_input, MusicTestMidiInputActivity.class);
		// An empty item and a non-digit both get the format toast, and nothing reaches the play
		// screen, so the lamps keep both keys.
		for (String text : new String[] { ",,", "60,4a" }) {
			((EditText) keys.findViewById(R.id.input)).setText(text);
			keys.findViewById(R.id.confirm_input).performClick();
			settle();
			assertEquals("输入格式必须类似：55,60", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(2, play.lamps.size());
		((EditText) keys.findViewById(R.id.input)).setText("61");
		// A single number with no comma is valid input; 61 is a wrong key, so it marks page 0.
		keys.findViewById(R.id.confirm_input).performClick();
		settle();
		assertEquals(2, PlayHarness.page(play, 0).errRects.size());
	}
}
