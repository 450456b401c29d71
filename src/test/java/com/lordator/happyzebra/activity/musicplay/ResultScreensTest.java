/*
 * Checks the two result screens against ReplacementServer, the backend these tests start. Each
 * screen saves the score when it opens and shows it. On commit it hands the score in for a task
 * and uploads any recording to the object store. A PK result is judged against its target and can
 * be shared. Before each test the current user id and the storage settings in shared preferences
 * are set, so saved scores and uploaded objects can be read back from server.state.
 */
package com.lordator.happyzebra.activity.musicplay;

import static com.lordator.base.Await.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lordator.happyzebra.R;
import com.lordator.happyzebra.umeng.ShareMenuActivity;
import com.lordator.replacement.ReplacementServer;
import com.lordator.replacement.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private ReplacementServer server;

	@Before
	public void startServer() {
		server = ReplacementServer.start();
		// User id "2" shows up in the saved score's userid and in the upload's object key.
		MusicPlayActivity.currentUserId = "2";
		// The upload reads its storage bucket, keys and endpoint from this preferences file.
		app.getSharedPreferences("ADHZ_FiILE", 0).edit().putString("OSS_BUCKET", "zebra-sound")
				.putString("OSS_ACCESS_KEY", "ak").putString("OSS_SECRET_KEY", "sk")
				.putString("END_POINT", "http://oss-test.example").commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * ResultModel holds its counts as strings; the music name set here shows up later in the share
	 * text.
	 */
	private static ResultModel counts(String perfect, String good, String miss) {
		ResultModel model = new ResultModel();
		model.setUserName("Xiao Ming");
		model.setMusicName("Twinkle");
		model.setPerfect(perfect);
		model.setGood(good);
		model.setMiss(miss);
		return model;
	}

	private State.Score lastSaved() {
		// Scores are appended as they are saved, so the last one is the newest.
		return server.state.scores.get(server.state.scores.size() - 1);
	}

	@Test
	public void homeworkScoreIsSavedThenHandedInWithItsRecording() throws Exception {
		byte[] take = "#!AMR\n recorded take".getBytes("UTF-8");
		File recording = new File(app.getCacheDir(), "take.amr");
		Files.write(recording.toPath(), take);
		// The string extras end up in the saved record as mode 1, beat and speed 72, section 2-3
		// and handflag 2; the counts 7, 2 and 3 are shown and saved as a score of 75.
		Intent intent = ResultActivity.createIntent(app, counts("7", "2", "3"), "1", "m1", recording.getPath(), 1,
				"72", "2-3", "2", "72", "task-9", 60);
		final ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
		// Waiting for the commit button gives the save on open time to reach the server before the
		// record is read.
		until(() -> result.findViewById(R.id.commit).getVisibility() == View.VISIBLE);
		assertEquals("75", ((TextView) result.findViewById(R.id.tv_score)).getText().toString());
		State.Score saved = lastSaved();
		assertEquals(Arrays.asList("2", "m1", "75", "7", "2", "3", "1", "72", "72", "2-3", "2"),
				Arrays.asList(saved.userid, saved.musicid, saved.score, saved.perfect, saved.good, saved.miss,
						saved.mode, saved.beat, saved.speed, saved.section, saved.handflag));

		result.findViewById(R.id.commit).performClick();
		// Confirming the dialog hands the score in with its recording. The screen then closes with
		// result code 2001, the code that makes the play screen clear its error marks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until(result::isFinishing);
		assertEquals(2001, shadowOf(result).getResultCode());
		// The hand-in sets the task id on the record saved on open; it does not add a new one.
		assertEquals("task-9", saved.taskid);
		byte[] uploaded = null;
		for (Map.Entry<String, State.StoredFile> object : server.state.objects.entrySet()) {
			// The recording is stored under a key ending in /sound/<user id>/<sound_name>, and its
			// bytes must arrive unchanged.
			if (object.getKey().endsWith("/sound/2/" + saved.sound_name)) {
				uploaded = object.getValue().bytes;
			}
		}
		assertArrayEquals(take, uploaded);
	}

	@Test
	public void aRecreatedResultScreenClosesWithoutSavingOrWaitingAgain() throws Exception {
		ScoreModel score = new ScoreModel(counts("4", "0", "1"));
		score.setMusicScore("88");
		ActivityController<?>[] screens = {
				Robolectric.buildActivity(ResultActivity.class, ResultActivity.createIntent(app, counts("7", "2", "3"), "1",
						"m1", null, 1, "72", "2-3", "2", "72", "task-9", 60)),
				Robolectric.buildActivity(ResultActivity2.class, ResultActivity2.createIntent(app, score, "1", "m1", null, 0,
						"60", "0-0", "0", "60", "task-3", 80)) };
		for (ActivityController<?> screen : screens) {
			// Each setup must add exactly one record.
			int saved = server.state.scores.size() + 1;
			screen.setup();
			until(() -> server.state.scores.size() == saved);
			// recreate builds a new instance from the same intent. The count staying at saved
			// shows that the first save is not repeated.
			screen.recreate();
			assertTrue(screen.get().isFinishing());
			// no save, and so no waiting dialog, from the closing copy
			Object closing = screen.get();
			assertNull(closing instanceof ResultActivity ? ((ResultActivity) closing).mDialog : ((ResultActivity2) closing).mDialog);
			assertEquals(saved, server.state.scores.size());
		}
	}

	@Test
	public void pkResultLosesToAHigherTargetAndSharesTheSavedScore() throws Exception {
		Intent intent = ResultActivity.createIntent(app, counts("7", "2", "3"), "2", "m1", null, 1, "72", "0-0",
				"0", "72", null, 80);
		final ResultActivity result = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
		// The waiting dialog is cleared once the save is done.
		until(() -> result.mDialog == null);
		// A score of 75, below the target of 80, shows the loss text and the pk_fail image in
		// place of the score, and commit stays hidden.
		assertEquals("失败", ((TextView) result.findViewById(R.id.tv_score)).getText().toString());
		assertEquals(R.drawable.pk_fail, shadowOf(((android.widget.ImageView) result.findViewById(R.id.iv_result))
				.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, result.findViewById(R.id.commit).getVisibility());

		result.findViewById(R.id.share).performClick();
		Intent share = shadowOf(result).getNextStartedActivity();
		assertEquals(ShareMenuActivity.class.getName(), share.getComponent().getClassName());
		// The share link points at the id the server gave the saved record, and the subtitle names
		// the piece and its score of 75.
		assertTrue(share.getStringExtra("url").endsWith("score_id=" + lastSaved().id));
		assertTrue(share.getStringExtra("subtitle").contains("<<Twinkle>>得了75分"));
		ShareMenuActivity menu = Robolectric.buildActivity(ShareMenuActivity.class, share).setup().get();
		menu.findViewById(R.id.share_weixin).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Here the share fails: the menu shows a toast starting with share_failed and finishes.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.share_failed)));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void timedResultSavesTheCopiedCountsAndHandsInTheScoreAlone() throws Exception {
		// ScoreModel takes its counts from the ResultModel; the score 88, the music time and the
		// spent time are set on top and shown as given.
		ScoreModel score = new ScoreModel(counts("4", "0", "1"));
		score.setMusicScore("88");
		score.setMusicTime("0:04");
		score.setSpendTime("0:05");
		Intent intent = ResultActivity2.createIntent(app, score, "1", "m1", null, 0, "60", "0-0", "0", "60",
				"task-3", 80);
		final ResultActivity2 result = Robolectric.buildActivity(ResultActivity2.class, intent).setup().get();
		until(() -> result.findViewById(R.id.commit).getVisibility() == View.VISIBLE);
		assertEquals("88", ((TextView) result.findViewById(R.id.music_score)).getText().toString());
		assertEquals("0:05", ((TextView) result.findViewById(R.id.spend_time)).getText().toString());
		State.Score saved = lastSaved();
		// The saved record has the copied counts, the set score of 88 rather than one worked out
		// from the counts, and speed 60.
		assertEquals(Arrays.asList("88", "4", "0", "1", "60"),
				Arrays.asList(saved.score, saved.perfect, saved.good, saved.miss, saved.speed));

		result.findViewById(R.id.commit).performClick();
		// Declining the dialog still hands the score in, without a recording, and closes with 2001
		// just like the positive choice.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		until(result::isFinishing);
		assertEquals(2001, shadowOf(result).getResultCode());
		assertEquals("task-3", saved.taskid);
	}
}
