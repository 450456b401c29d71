/*
 * Tests that the online video screen downloads a file from the ReplacementServer into the cache
 * folder and then plays it from there. The activity is left during the download and brought back,
 * so the test also covers the screen starting the download again on return. It waits for the
 * shadow VideoView to reach START before it compares the cached bytes and the video URI.
 */
package com.lordator.happyzebra.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.VideoView;

import com.lordator.base.Await;
import com.lordator.happyzebra.R;
import com.lordator.replacement.ReplacementServer;
import com.lordator.replacement.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShowVideoOnlineActivityTest {

	@Test
	public void downloadsTheVideoThenPlaysIt() throws Exception {
		ReplacementServer server = ReplacementServer.start();
		try {
			// The bytes only need to arrive unchanged; they are never decoded, so any content
			// works.
			byte[] video = "ftypqt  moov lesson".getBytes("UTF-8");
			server.state.files.put("/upload/9/lesson.mov", new State.StoredFile("lesson.mov", "video/quicktime", video));
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowVideoOnlineActivity.class)
					.putExtra("urlpath", "http://api.musicschool.example/upload/9/lesson.mov").putExtra("videoName", "lesson.mov");
			// leaving the screen while it downloads cancels the download; coming back starts it again
			ActivityController<ShowVideoOnlineActivity> controller = Robolectric.buildActivity(ShowVideoOnlineActivity.class, intent);
			Await.stalled(() -> controller.setup().pause().stop());
			ShowVideoOnlineActivity screen = controller.restart().start().resume().get();
			ShadowVideoView player = shadowOf((VideoView) screen.findViewById(R.id.video_view));
			// Playback starts only after the download finishes, so reaching START means the file
			// is complete.
			Await.until(() -> player.getCurrentVideoState() == ShadowVideoView.START);

			// The screen caches the file as lesson.mp4 even though videoName is lesson.mov; the
			// assertions pin both that name and its content.
			File cached = new File(Environment.getExternalStorageDirectory(), "happyzebraCache/lesson.mp4");
			assertArrayEquals(video, Files.readAllBytes(cached.toPath()));
			// Playback uses the local cached path, not the remote URL.
			assertEquals(cached.getPath(), player.getVideoURIString());
		} finally {
			// The server is stopped in finally, so a failed assertion does not leave it running
			// for other tests.
			server.stop();
		}
	}
}
