/*
 * Tests of file transfers through the app's network classes, all against the replacement server.
 * They cover multipart uploads, FileLoader downloads with a progress dialog and a local copy,
 * HttpDownloader saving and reading, and GzipRequest decoding a gzip answer. Each test starts the
 * server with a small PDF stored at the path of URL, so the download tests can count server calls
 * to tell whether a copy was reused.
 */
package com.lordator.base.volley;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lordator.base.Await;
import com.lordator.base.view.ProgressDialog;
import com.lordator.base.volley.toolbox.FileLoader;
import com.lordator.happyzebra.MoheActivity;
import com.lordator.happyzebra.config.AppConfig;
import com.lordator.happyzebra.entity.LoginEntity;
import com.lordator.happyzebra.util.HttpDownloader;
import com.lordator.replacement.ReplacementServer;
import com.lordator.replacement.State;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Uploads, downloads and gzip answers through the app's network classes. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
	/**
	 * The file's content doubles as readable text, so download() can be checked against the same
	 * string.
	 */
	private static final byte[] PDF = "%PDF-1.4 a score".getBytes(StandardCharsets.UTF_8);
	private static final String URL = "http://api.musicschool.example/upload/9/score.pdf";
	private ReplacementServer server;
	private MoheActivity activity;

	@Before
	public void start() {
		server = Await.server();
		// The stored path matches the path part of URL.
		server.state.files.put("/upload/9/score.pdf", new State.StoredFile("score.pdf", "application/pdf", PDF));
		activity = Robolectric.buildActivity(MoheActivity.class).setup().get();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void multipartUploadCarriesStringsAndAFile() throws Exception {
		File photo = new File(activity.getCacheDir(), "me.png");
		// A small binary payload, so the byte-for-byte check covers non-text bytes and a zero
		// byte.
		Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2});
		AtomicReference<LoginEntity> answer = new AtomicReference<>();
		// The request is built by hand, without the builder, and carries four string parts and one
		// file part. The error listener is null.
		MultiPartStringRequest<LoginEntity> req = new MultiPartStringRequest<LoginEntity>(Request.Method.POST,
				AppConfig.EDITUSERINFO, LoginEntity.class, answer::set, null)
				.addUploadString("phone", "13800000002").addUploadString("password", "123456")
				.addUploadString("nickname", "小明").addUploadFile("images[]", photo);
		// attach is called before queuing, as the builder does for its requests.
		req.attach(activity);
		activity.addRequest(req);
		Await.until(() -> answer.get() != null);

		assertTrue(answer.get().err, answer.get().result);
		// The server applied the multipart text fields, including the non-ASCII nickname, to user
		// 2.
		assertEquals("小明", server.state.user("2").nickname);
		assertEquals("me.png", answer.get().data.pic_name);
		// The upload is stored at the returned path plus the original file name, and is compared
		// byte for byte with the local file.
		assertArrayEquals(Files.readAllBytes(photo.toPath()),
				server.state.files.get("/" + answer.get().data.pic_path + "me.png").bytes);
	}

	@Test
	public void fileLoaderDownloadsWithAProgressDialogThenServesItsCopy() throws Exception {
		AtomicReference<File> got = new AtomicReference<>();
		FileLoader.FileListener listener = new FileLoader.FileListener() {
			public void onResponse(File file) {
				got.set(file);
			}

			public void onErrorResponse(VolleyError error) {
				throw new AssertionError(error);
			}
		};
		// The first download from the server shows a ProgressDialog.
		SVolley.getInstance().getFileLoader().getFile(URL, listener, activity);
		Await.until(() -> got.get() != null);
		assertArrayEquals(PDF, Files.readAllBytes(got.get().toPath()));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// The dialog has been dismissed by the time the file reaches the listener.
		assertFalse(progress.isShowing());
		assertTrue(shadowOf(progress).hasBeenDismissed());

		got.set(null);
		// The second request for the same URL is answered from the local copy. Its name comes from
		// the URL key, and the server still counts only one call.
		SVolley.getInstance().getFileLoader().getFile(URL, listener, activity);
		Await.until(() -> got.get() != null);
		assertEquals(FileLoader.getFilenameForKey(URL), got.get().getName());
		assertEquals(1, server.calls.size());
	}

	@Test
	public void httpDownloaderSavesOnceAndReadsText() throws Exception {
		HttpDownloader downloader = new HttpDownloader();
		// 0 means the file was downloaded and saved under external storage in the given folder and
		// name.
		assertEquals(0, downloader.downFile(URL, "happyzebraCache/", "s.pdf"));
		assertArrayEquals(PDF, Files.readAllBytes(
				new File(Environment.getExternalStorageDirectory(), "happyzebraCache/s.pdf").toPath()));
		// 1 means the file already exists. No request is sent, as the final count of two calls
		// shows.
		assertEquals(1, downloader.downFile(URL, "happyzebraCache/", "s.pdf"));
		// download returns the body as text instead of saving it.
		assertEquals("%PDF-1.4 a score", downloader.download(URL));
		// One call from the first downFile and one from download.
		assertEquals(2, server.calls.size());
	}

	@Test
	public void gzipRequestReadsAGzipAnswer() throws Exception {
		Map<String, String> headers = new HashMap<>();
		// The header asks the server to gzip the body, which GzipRequest must then decompress.
		headers.put("Accept-Encoding", "gzip");
		AtomicReference<LoginEntity> answer = new AtomicReference<>();
		// The phone is written into the URL by hand because this request has no builder to add
		// parameters.
		activity.addRequest(new GzipRequest<LoginEntity>(AppConfig.GETUSERINFO + "&phone=13800000001",
				LoginEntity.class, headers, answer::set, null));
		Await.until(() -> answer.get() != null);
		assertEquals("Teacher Li", answer.get().data.nickname);
	}
}
