/*
 * Tests how SimpleXmlDataProvider turns the test score into timed note and beat events, and how
 * correction mode grades key presses. score() sets the static repeat flag, the staff, the measure
 * range and the tempo, then calls init, so the static Constant.beatSpeedValue and
 * MusicPlayActivity.measureRepeat must be set before init. At tempo 60 one beat is 1000 ms, and
 * the 2/4 score plays one count-in measure of two beats before its first note. The last test runs
 * the real play screen through PlayHarness, moving its clock and pressing keys.
 */
package com.lordator.happyzebra.activity.musicplay;

import static com.lordator.happyzebra.activity.musicplay.PlayHarness.advance;
import static com.lordator.happyzebra.activity.musicplay.PlayHarness.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.RectF;

import com.lordator.happyzebra.R;
import com.lordator.happyzebra.activity.musicplay.xml.SimpleXmlDataProvider;
import com.lordator.happyzebra.xml.musicbean.Measure;
import com.lordator.happyzebra.activity.musicplay.xml.event.BaseEvent;
import com.lordator.happyzebra.activity.musicplay.xml.event.NoteEvent;
import com.lordator.happyzebra.xml.musicbean.Constant;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicEngineRulesTest {

	/** The test score (tempo 60, 2/4, one half note per measure, no musicID) built as the screen builds it. */
	private static SimpleXmlDataProvider score(boolean repeat, int start, int end) throws Exception {
		JSONObject json = new JSONObject(new String(Files.readAllBytes(PlayHarness.file("score.json").toPath()), "UTF-8"));
		// measureRepeat is static and is read during init, so it must be set first, and it carries
		// over to later tests.
		MusicPlayActivity.measureRepeat = repeat;
		SimpleXmlDataProvider provider = new SimpleXmlDataProvider(null, json);
		provider.setStaff(Constant.staff.all);
		provider.setStartAndEnd(start, end);
		// The tempo is static and is read by init, so 60 here gives 1000 ms per beat.
		Constant.beatSpeedValue = 60;
		provider.init(null, json);
		return provider;
	}

	private static List<Long> times(List<? extends BaseEvent> events) {
		List<Long> times = new ArrayList<Long>();
		for (BaseEvent event : events) {
			times.add(event.getTime());
		}
		return times;
	}

	private static List<Integer> firstKeys(List<NoteEvent> events) {
		List<Integer> keys = new ArrayList<Integer>();
		for (NoteEvent event : events) {
			keys.add(event.getNotes().get(0).note);
		}
		return keys;
	}

	@Test
	public void wholeScoreWithoutMusicIdKeepsItsMetronome() throws Exception {
		SimpleXmlDataProvider provider = score(false, 0, 0);
		assertEquals(Arrays.asList(60, 64, 67), firstKeys(provider.getNoteEvents()));
		// A half note lasts 2 beats, or 2000 ms; after the two-beat count-in the three notes start
		// at 2000, 4000 and 6000 ms.
		assertEquals(Arrays.asList(2000L, 4000L, 6000L), times(provider.getNoteEvents()));
		// Eight beats: one count-in measure plus three score measures, two beats each.
		assertEquals(Arrays.asList(0L, 1000L, 2000L, 3000L, 4000L, 5000L, 6000L, 7000L), times(provider.getBeatEvents()));
		assertTrue(provider.getSkipRect().isEmpty());
	}

	@Test
	public void eachNoteHasItsOwnPlayTimeAndAskingLeavesTheSpeed() throws Exception {
		SimpleXmlDataProvider provider = score(false, 0, 0);
		assertTrue(provider.getPlayNoteTime(0) < provider.getPlayNoteTime(provider.getNoteEvents().size() - 1));
		// Asking for note play times must leave the shared tempo at 60.
		assertEquals(60, Constant.beatSpeedValue);
	}

	@Test
	public void notesWithoutAnOffsetSortFirstInAnyOrder() {
		// Measure.Note is its own comparator, so one instance only does the comparing.
		Measure.Note order = new Measure.Note();
		Measure.Note rest = new Measure.Note();
		Measure.Note otherRest = new Measure.Note();
		Measure.Note second = new Measure.Note();
		second.noteOffset = "2";
		// Two notes without noteOffset compare as equal, and either one sorts before a note that
		// has an offset.
		assertEquals(0, order.compare(rest, otherRest));
		assertTrue(order.compare(rest, second) < 0);
		assertTrue(order.compare(second, rest) > 0);
	}

	@Test
	public void repeatsPlayTheRepeatedMeasuresAgainInTime() throws Exception {
		SimpleXmlDataProvider provider = score(true, 0, 0);
		// With repeat on, the first two measures are played again: 60, 64, then 60, 64, 67.
		assertEquals(Arrays.asList(60, 64, 60, 64, 67), firstKeys(provider.getNoteEvents()));
		assertEquals(Arrays.asList(2000L, 4000L, 6000L, 8000L, 10000L), times(provider.getNoteEvents()));
		// Twelve beats: one count-in measure plus five played measures, two beats each.
		assertEquals(12, provider.getBeatEvents().size());
	}

	@Test
	public void aMeasureRangePlaysOnlyItsMeasuresAfterTheCountIn() throws Exception {
		SimpleXmlDataProvider provider = score(true, 2, 3);
		// A range of measures 2 to 3 plays only those measures, with no repeat even though repeat
		// is on.
		assertEquals(Arrays.asList(64, 67), firstKeys(provider.getNoteEvents()));
		assertEquals(Arrays.asList(2000L, 4000L), times(provider.getNoteEvents()));
		// Six beats: the count-in plus two measures.
		assertEquals(Arrays.asList(0L, 1000L, 2000L, 3000L, 4000L, 5000L), times(provider.getBeatEvents()));
		assertEquals(Arrays.asList(new RectF(150, 216, 400, 294), new RectF(150, 324, 400, 402)),
				provider.getSkipRect().get(0).rectList);
	}

	@Test
	public void correctionTakesTheClosestKeyAndGradesItsDistance() throws Exception {
		MusicPlayActivity activity = PlayHarness.open(0, null);
		activity.findViewById(R.id.mode_correction).performClick();
		PlayHarness.start(activity);
		// The clock moves by the sum of all advances: presses land at 1390, 1410, 3290, 5350 and
		// 6100 ms, against notes at 2000, 4000 and 6000 ms.
		advance(1390);
		press(48); // 610 ms early: warning
		advance(20);
		press(60); // 590 ms early: right
		advance(1880);
		press(64); // 710 ms early: too early, a miss
		advance(2060);
		press(67); // 650 ms early
		advance(750);
		press(67); // 100 ms late: the closer one counts
		// This runs the clock past the last note, so play ends and the result screen is started.
		advance(3100);
		MusicPageAdpater.Item first = PlayHarness.page(activity, 0);
		// The warning and error marks are drawn on the first page at the positions of the graded
		// notes.
		assertEquals(Collections.singleton(new RectF(200, 340, 213, 378)), first.warningRects);
		assertEquals(Collections.singleton(new RectF(450, 230, 463, 268)), first.errRects);
		ResultModel model = (ResultModel) shadowOf(activity).getNextStartedActivity().getSerializableExtra("resultModel");
		assertEquals(Arrays.asList("2", "1", "2"), Arrays.asList(model.getPerfect(), model.getGood(), model.getMiss()));
	}
}
