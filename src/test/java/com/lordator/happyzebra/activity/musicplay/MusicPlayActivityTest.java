/*
 * Drives MusicPlayActivity on the two-page test score through PlayHarness. Each test opens a fresh
 * screen and may pick a mode. It then starts the play through the count-in, feeds keys as
 * broadcasts and moves the looper clock in fixed steps. Assertions read three things: the page
 * items' cursor and mark rectangles, the lamp set of awaited keys, and the intent of the result
 * screen that the play starts at its end. Every time in a test counts on top of the 200 ms that
 * open already advanced.
 */
package com.lordator.happyzebra.activity.musicplay;

import static com.lordator.happyzebra.activity.musicplay.PlayHarness.advance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.lordator.happyzebra.activity.musicplay.PlayHarness.page;
import static com.lordator.happyzebra.activity.musicplay.PlayHarness.press;
import static com.lordator.happyzebra.activity.musicplay.PlayHarness.resultOf;
import static com.lordator.happyzebra.activity.musicplay.PlayHarness.settle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lordator.happyzebra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayActivityTest {

	@Test
	public void openingAScoreShowsItsPagesWithTheCursorAtTheStart() throws Exception {
		MusicPlayActivity activity = PlayHarness.open(0, null);
		RecyclerView pages = activity.getRecyclerView();
		assertEquals(2, pages.getAdapter().getItemCount());
		MusicPageAdpater.PageViewHolder first = (MusicPageAdpater.PageViewHolder) pages.findViewHolderForAdapterPosition(0);
		Bitmap page = null;
		// Page rendering may finish off the main looper, so each round sleeps 20 ms of real time
		// and also advances the looper clock by 20 ms. The 250 rounds bound the wait at about five
		// seconds before the null check fails.
		for (int i = 0; i < 250 && page == null; i++) {
			Thread.sleep(20);
			advance(20);
			page = ((BitmapDrawable) first.pdfView.getDrawable()).getBitmap();
		}
		assertNotNull(page);
		// The page bitmap is scaled to the list's width, not drawn at the PDF's own size.
		assertEquals(pages.getWidth(), page.getWidth());
		assertEquals(View.VISIBLE, first.markView.getVisibility());
		// Before the play starts, the cursor already sits on the first note's box on page 0.
		assertEquals(new Rect(150, 216, 153, 362), ((MusicPageAdpater) pages.getAdapter()).getItems().get(0).cursorRect);
	}


	@Test
	public void recognitionWaitsForTheRightKeysAndMarksAWrongOne() throws Exception {
		MusicPlayActivity activity = PlayHarness.open(0, null);
		PlayHarness.start(activity);
		settle();
		// In the default mode the play waits for the player: the lamps hold the first chord's
		// keys, 60 and 48.
		assertEquals(new HashSet<Integer>(Arrays.asList(60, 48)), activity.lamps);
		// A key outside the chord adds error marks on page 0 and does not move the play on.
		press(61);
		assertEquals(2, page(activity, 0).errRects.size());
		press(60);
		// One key of the chord is not enough; the lamps keep both keys until 48 also arrives.
		assertEquals(2, activity.lamps.size());
		press(48);
		assertEquals(Collections.singleton(64), activity.lamps);
		// Once the chord is complete the cursor moves on, reaching x 450 within 200 ms.
		advance(200);
		assertEquals(450, page(activity, 0).cursorRect.left);
		press(64);
		// Both keys of the last chord in one broadcast finish the piece and start ResultActivity2,
		// with the counts as strings.
		press(55, 67);
		Intent result = resultOf(activity, ResultActivity2.class);
		ScoreModel score = (ScoreModel) result.getSerializableExtra("scoreModel");
		assertEquals("4", score.getPerfect());
		assertEquals("1", score.getMiss());
		assertEquals("100", score.getMusicScore());
		// The mode extra echoes the from value 0 given to open.
		assertEquals("0", result.getStringExtra("mode"));
	}

	@Test
	public void pkCorrectionJudgesEachKeyByItsTime() throws Exception {
		// A from value of 2 with a target of "60" opens a PK play, whose result later carries the
		// target as the int 60.
		MusicPlayActivity activity = PlayHarness.open(2, "60");
		activity.findViewById(R.id.mode_correction).performClick();
		PlayHarness.start(activity);
		// In correction mode the cursor runs on its own and each key is judged by when it arrives.
		// Here 60 and 48 count as perfect and 64, pressed 2650 ms later, only as good. The
		// unplayed 67 and 55 count as misses.
		advance(2000);
		press(60, 48);
		advance(2650);
		press(64);
		advance(3000);
		assertTrue(page(activity, 0).errRects.isEmpty());
		// The late 64 leaves a warning mark, not an error, on page 0; the missed chord lies on
		// page 1.
		assertEquals(1, page(activity, 0).warningRects.size());
		assertEquals(2, page(activity, 1).errRects.size());
		advance(1500);
		Intent result = resultOf(activity, ResultActivity.class);
		ResultModel model = (ResultModel) result.getSerializableExtra("resultModel");
		assertEquals(Arrays.asList("2", "1", "2"), Arrays.asList(model.getPerfect(), model.getGood(), model.getMiss()));
		assertEquals("2", result.getStringExtra("from"));
		assertEquals(60, result.getIntExtra("target_score", 0));
		// Returning RESULT_WHERE_ERROR keeps the error marks, while result code 2001 clears them.
		shadowOf(activity).receiveResult(result, ResultActivity2.RESULT_WHERE_ERROR, null);
		assertEquals(2, page(activity, 1).errRects.size());
		shadowOf(activity).receiveResult(result, 2001, null);
		assertTrue(page(activity, 1).errRects.isEmpty());
	}

	@Test
	public void auditionSoundsEveryNoteThroughTheSynth() throws Exception {
		MusicPlayActivity activity = PlayHarness.open(0, null);
		activity.findViewById(R.id.mode_audition).performClick();
		PlayHarness.start(activity);
		// 9200 ms covers the whole score. Every note goes to the synth binding on channel 0 in
		// score order, and no result screen follows.
		advance(9200);
		assertEquals(Arrays.asList("0:60", "0:48", "0:64", "0:67", "0:55"), PlayHarness.synth.played);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void karaokeIsSilentAndJudgesThePlayer() throws Exception {
		MusicPlayActivity activity = PlayHarness.open(0, null);
		// Karaoke with the metronome toggled sends nothing to the synth binding. The player's five
		// keys, about 2000 ms apart, all count as perfect.
		activity.findViewById(R.id.mode_kala).performClick();
		activity.findViewById(R.id.metronome).performClick();
		PlayHarness.start(activity);
		advance(2000);
		press(60, 48);
		advance(2000);
		press(64);
		advance(2000);
		press(67, 55);
		advance(3200);
		assertTrue(PlayHarness.synth.played.isEmpty());
		ResultModel model = (ResultModel) resultOf(activity, ResultActivity.class).getSerializableExtra("resultModel");
		assertEquals(Arrays.asList("5", "0", "0"), Arrays.asList(model.getPerfect(), model.getGood(), model.getMiss()));
	}

	@Test
	public void oneHandOverAMeasureRangeFollowsASpeedChangeMidPiece() throws Exception {
		MusicPlayActivity activity = PlayHarness.open(0, null);
		// The left-hand choice and a measure range of 2 to 3, delivered as if the measure popup
		// had answered, are applied before the play starts.
		activity.findViewById(R.id.left_hand).performClick();
		activity.onActivityResult(MusicPlayActivity.REQUEST_MEASURE, Activity.RESULT_OK,
				new Intent().putExtra("start", 2).putExtra("end", 3));
		List<RectF> skipped = page(activity, 0).skipRects;
		// Parts outside the range or the chosen hand get skip boxes, and the cursor jumps to x
		// 400, the start of measure 2.
		assertTrue(skipped.contains(new RectF(150, 216, 400, 294)));
		assertTrue(skipped.contains(new RectF(200, 340, 213, 378)));
		assertEquals(400, page(activity, 0).cursorRect.left);
		activity.findViewById(R.id.mode_correction).performClick();
		PlayHarness.start(activity);
		advance(2000);
		press(64);
		advance(100);
		// Clicking play while running pauses. Three speed-down clicks while paused, then play
		// again, resume at the lower speed, which the result reports as beat "30".
		activity.findViewById(R.id.play).performClick();
		for (int i = 0; i < 3; i++) {
			activity.findViewById(R.id.speed_down).performClick();
		}
		settle();
		activity.findViewById(R.id.play).performClick();
		advance(4000);
		press(67);
		advance(4200);
		Intent result = resultOf(activity, ResultActivity.class);
		ResultModel model = (ResultModel) result.getSerializableExtra("resultModel");
		// Only two notes fall in range for the chosen hand, and both are judged perfect.
		assertEquals(Arrays.asList("2", "0", "0"), Arrays.asList(model.getPerfect(), model.getGood(), model.getMiss()));
		// section and handflag carry the range and the hand as strings.
		assertEquals("2-3", result.getStringExtra("section"));
		assertEquals("2", result.getStringExtra("handflag"));
		assertEquals("30", result.getStringExtra("beat"));
	}
}
