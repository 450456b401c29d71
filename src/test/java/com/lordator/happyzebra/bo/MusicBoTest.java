/*
 * Drives MusicListBo and MusicFileBo against a ReplacementServer that is started before each test
 * and stopped after it, with a ChatActivity built by Robolectric as the host. The bo methods
 * answer through callbacks, so each call stores its answer in an AtomicReference, and await polls
 * until that answer is set. The favourites steps run in one test and depend on the adds made
 * earlier in it. The PDF test puts files into the server state and reduces every outcome to a
 * short string.
 */
package com.lordator.happyzebra.bo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.lordator.base.Await;
import com.lordator.base.volley.SVolley;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.activity.musicplay.ChatActivity;
import com.lordator.happyzebra.activity.musicplay.toolbox.PdfLoader;
import com.lordator.happyzebra.entity.CacheMusicEntity;
import com.lordator.happyzebra.entity.CollectionEntity;
import com.lordator.happyzebra.entity.MusicLibraryEntity;
import com.lordator.replacement.ReplacementServer;
import com.lordator.replacement.State;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The music library calls, the score PDF download, and the chat screen that hosts them here. */
@RunWith(RobolectricTestRunner.class)
public class MusicBoTest {

	private ReplacementServer server;
	private ChatActivity chat;

	@Before
	public void start() {
		// Each test gets its own server, which stop() closes after the test.
		server = Await.server();
		// setup() takes the activity through create, start and resume, so the chat screen is fully
		// shown before any assertion.
		chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void chatOpensInTheAppFrame() {
		assertTrue(chat.getSupportActionBar().isShowing());
		// The content container holds no child views when the screen opens.
		assertEquals(0, ((ViewGroup) chat.findViewById(R.id.contentContainer)).getChildCount());
	}

	/**
	 * Returns the first answer a callback stored, then resets the reference to null so the next
	 * call on the same reference waits for a new value instead of seeing the old one.
	 */
	private static <T> T await(AtomicReference<T> got) throws Exception {
		Await.until(() -> got.get() != null);
		T answer = got.get();
		got.set(null);
		return answer;
	}

	/**
	 * Joins each id with its name as "id:name", so one list comparison checks both which
	 * favourites come back and their order.
	 */
	private static List<String> ids(CollectionEntity e) {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < e.data.length; i++) {
			ids.add(e.data[i].id + ":" + e.data[i].musicname);
		}
		return ids;
	}

	@Test
	public void librariesListsAndFavourites() throws Exception {
		// A bare fragment is committed with commitNow, so it is already attached when the bo
		// methods receive it.
		Fragment fragment = new Fragment();
		chat.getSupportFragmentManager().beginTransaction().add(fragment, "music").commitNow();
		MusicListBo bo = new MusicListBo();
		AtomicReference<MusicLibraryEntity> libraries = new AtomicReference<>();
		bo.getMusicLibraries(fragment, libraries::set, null, 1, "");
		MusicLibraryEntity paid = await(libraries);
		assertEquals(1, paid.data.length);
		assertEquals("Karaoke piano", paid.data[0].libraryname);

		AtomicReference<CacheMusicEntity> list = new AtomicReference<>();
		bo.getMusicList(fragment, list::set, null, "1");
		CacheMusicEntity pieces = await(list);
		assertEquals(Arrays.asList("Ode to Joy", "Little Star"), Arrays.asList(pieces.data[0].musicname, pieces.data[1].musicname));

		AtomicReference<CollectionEntity> favour = new AtomicReference<>();
		bo.addCollection(fragment, favour::set, null, "24635", "2");
		// The reply to an add lists the favourites, which here are only the piece just added.
		assertEquals(Arrays.asList("24635:Minuet in G"), ids(await(favour)));
		bo.addCollection(fragment, favour::set, null, "24633", "2");
		// The second add's reply is read and dropped only to empty the reference before the next
		// call.
		await(favour);
		// The search text "minuet" matches only one of the two favourites, and the match ignores
		// case.
		bo.getCollectionList(fragment, favour::set, null, "13800000002", "minuet", null);
		assertEquals(Arrays.asList("24635:Minuet in G"), ids(await(favour)));
		bo.delCollection(fragment, favour::set, null, "13800000002", "24635", "2");
		// After 24635 is deleted, the reply holds the one remaining favourite.
		assertEquals(Arrays.asList("24633:Ode to Joy"), ids(await(favour)));
	}

	private static byte[] scorePdf() throws Exception {
		// try-with-resources closes the stream from the test resources after readAllBytes.
		try (InputStream in = MusicBoTest.class.getResourceAsStream("/musicplay/score.pdf")) {
			return in.readAllBytes();
		}
	}

	/** Downloads the file the server keeps at path and reports "pages:N" or "error:code". */
	private String download(String path) throws Exception {
		AtomicReference<String> got = new AtomicReference<>();
		// The loader uses the memory and disk caches held by the SVolley singleton.
		PdfLoader loader = new PdfLoader(chat, SVolley.getInstance().getBitmapMemoryCache(), SVolley.getInstance().getDiskCache());
		new MusicFileBo().downloadAndParsePdf(chat, loader, "http://api.musicschool.example" + path, new MusicFileBo.PdfListener() {
			@Override
			public void onResponse(String fileName, int pageCount) {
				got.set("pages:" + pageCount);
			}

			@Override
			public void onError(int errorCode) {
				got.set("error:" + errorCode);
			}
		});
		// Blocks until one of the two listener methods has fired.
		return await(got);
	}

	@Test
	public void scorePdfIsDownloadedAndCountedOrItsErrorReported() throws Exception {
		// A real PDF is stored at one path and HTML bytes under a .pdf name at another, while
		// 24635 is never stored.
		server.state.files.put("/upload/music/24633.pdf", new State.StoredFile("24633.pdf", "application/pdf", scorePdf()));
		server.state.files.put("/upload/music/24634.pdf", new State.StoredFile("24634.pdf", "application/pdf", "<html>moved</html>".getBytes("UTF-8")));
		assertEquals("pages:2", download("/upload/music/24633.pdf"));
		String missing = download("/upload/music/24635.pdf");
		String unreadable = download("/upload/music/24634.pdf");
		assertEquals("error:" + MusicFileBo.ERROR_DOWNLOAD, missing);
		assertEquals("error:" + MusicFileBo.ERROR_READ, unreadable);
		// A missing file and an unreadable one must report different codes, so a caller can tell
		// them apart.
		assertNotEquals(missing, unreadable);
	}
}
