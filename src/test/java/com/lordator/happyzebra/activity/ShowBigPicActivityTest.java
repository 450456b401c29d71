/*
 * Tests the full-size picture screen against a ReplacementServer that serves files from its
 * in-memory state. A PNG is generated with ImageIO and stored under the URL path, and the screen
 * is opened with urlpath and picName extras. Downloads finish in the background, so the tests poll
 * with Await.until before they check the ImageView, the cached file or the finishing state. A
 * picName that leaves the cache folder fails at once, while a file missing on the server fails
 * only after the request.
 */
package com.lordator.happyzebra.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.lordator.base.Await;
import com.lordator.base.volley.toolbox.FileLoader;
import com.lordator.happyzebra.R;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * NATIVE graphics mode makes the decoded bitmap keep its real dimensions, which the width
 * assertion depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowBigPicActivityTest {
	/**
	 * The path part of this URL is the key under which the tests store the file in server state.
	 */
	private static final String URL = "http://api.musicschool.example/upload/7/attachment.png";
	private ReplacementServer server;

	@Before
	public void startServer() {
		server = ReplacementServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Passes the two extras the screen reads: the remote URL and the file name it caches the
	 * download under.
	 */
	private ShowBigPicActivity open(String urlpath, String picName) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowBigPicActivity.class)
				.putExtra("urlpath", urlpath).putExtra("picName", picName);
		return Robolectric.buildActivity(ShowBigPicActivity.class, intent).setup().get();
	}

	@Test
	public void downloadsThePictureAndShowsIt() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 64×48 image is used so that the width check of 64 proves the downloaded bytes were
		// decoded, not a placeholder.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
		server.state.files.put("/upload/7/attachment.png", new State.StoredFile("attachment.png", "image/png", png.toByteArray()));

		// The name is derived with FileLoader's key function so it matches the file the screen
		// writes.
		String picName = FileLoader.getFilenameForKey(URL);
		ShowBigPicActivity screen = open(URL, picName);
		ImageView image = screen.findViewById(R.id.imageView);
		Await.until(() -> image.getDrawable() != null);

		assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		File cached = new File(Environment.getExternalStorageDirectory(), "happyzebraCache/" + picName);
		// The cached file must hold exactly the bytes the server sent.
		assertArrayEquals(png.toByteArray(), Files.readAllBytes(cached.toPath()));
	}

	@Test
	public void aDownloadStoppedByLeavingStartsAgainOnReturn() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
		server.state.files.put("/upload/7/attachment.png", new State.StoredFile("attachment.png", "image/png", png.toByteArray()));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowBigPicActivity.class)
				.putExtra("urlpath", URL).putExtra("picName", FileLoader.getFilenameForKey(URL));
		ActivityController<ShowBigPicActivity> controller = Robolectric.buildActivity(ShowBigPicActivity.class, intent);
		// The screen is left while its download is still running, inside Await.stalled; the image
		// can then only appear if restart/start/resume starts the download again.
		Await.stalled(() -> controller.setup().pause().stop());
		controller.restart().start().resume();
		ImageView image = controller.get().findViewById(R.id.imageView);
		Await.until(() -> image.getDrawable() != null);
	}

	@Test
	public void nameOutsideTheCacheFolderFinishesWithoutDownloading() {
		// A name with ".." would resolve outside the cache folder; the checks run right after
		// setup with no waiting, so the screen refuses it and finishes before any download.
		ShowBigPicActivity screen = open(URL, "../attachment.png");
		assertTrue(screen.isFinishing());
		assertEquals("图片加载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pictureMissingOnTheServerFinishes() throws Exception {
		// Nothing is stored on the server for this test, so the request fails; the screen finishes
		// later, which is why this test waits for isFinishing.
		ShowBigPicActivity screen = open(URL, "missing.png");
		Await.until(screen::isFinishing);
		assertEquals("图片加载失败", ShadowToast.getTextOfLatestToast());
		// No drawable shows that the failure path never sets an image.
		assertNull(((ImageView) screen.findViewById(R.id.imageView)).getDrawable());
	}
}
