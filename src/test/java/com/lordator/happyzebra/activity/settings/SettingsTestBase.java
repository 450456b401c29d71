/*
 * Shared setup for the settings-screen tests. Each test gets a fresh ReplacementServer and a
 * Gallery content provider registered under the "media" authority, and the server is stopped
 * afterwards. Subclasses call login first, which copies a server user into the app and builds
 * SettingsActivity. open, click, scan, text and alertText then drive views and read results.
 * galleryPicture writes a PNG into DCIM whose Uri Gallery resolves back to that file, so a picker
 * answer leads the app to a real file.
 */
package com.lordator.happyzebra.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.lordator.happyzebra.R;
import com.lordator.happyzebra.SMApplication;
import com.lordator.happyzebra.activity.SettingsActivity;
import com.lordator.happyzebra.entity.UserInfoEntity;
import com.lordator.happyzebra.tools.rfidscan.CaptureActivity;
import com.lordator.happyzebra.util.FastClickUtils;
import com.lordator.replacement.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/** The settings screen of a user logged in on the replacement server. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class SettingsTestBase {
	/**
	 * Created anew in startServer for each test; tests read and change its state directly.
	 */
	protected ReplacementServer server;
	/**
	 * Set only by login, so it stays null until a subclass calls login.
	 */
	protected SettingsActivity activity;

	@Before
	public void startServer() {
		server = ReplacementServer.start();
		// Registering under "media" makes MediaStore content Uris resolve through Gallery.
		Robolectric.setupContentProvider(Gallery.class, "media");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The app holds the server's record of the user, as after its login; then the settings screen opens. */
	protected void login(String id) {
		// A round trip through JSON turns the server's State.User into the app's UserInfoEntity
		// field by field, as a parsed login reply would be.
		String json = ReplacementServer.GSON.toJson(server.state.user(id));
		UserInfoEntity user = ReplacementServer.GSON.fromJson(json, UserInfoEntity.class);
		SMApplication.phone.setUserInfo(user);
		activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	/** FastClickUtils drops a click within 500 ms (wall clock) of the last one: forget the last. */
	public static void click(View v) throws Exception {
		java.lang.reflect.Field last = FastClickUtils.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		// Zeroing the static field makes the next click count as the first; the field name must
		// match FastClickUtils.
		last.setLong(null, 0);
		// performClick returns false when the view has no click listener, so the assertion catches
		// a view that does nothing.
		assertTrue(v.performClick());
		// Idling runs posted work, such as a dialog shown by the click, before the caller looks.
		ShadowLooper.idleMainLooper();
	}

	/** Plays the scanner (issue 9's CaptureActivity): RESULT_OK with the code in "RESULT". */
	protected void scan(View scanButton, String code) throws Exception {
		click(scanButton);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
		// Only the low 16 bits are compared, because a support fragment's request reaches the
		// activity with the fragment's index in the upper bits.
		assertEquals(4, started.requestCode & 0xffff);
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT", code));
	}

	/** Clicks a settings row and returns the dialog fragment it shows. */
	@SuppressWarnings("unchecked")
	protected <T extends Fragment> T open(int row, Class<T> type) throws Exception {
		click(activity.findViewById(row));
		// Returns null if no fragment carries the class's simple name as its tag.
		return (T) activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of the latest dialog: ToastUtils.alert's message, or the picture chooser. */
	public static String alertText() {
		// Reads whichever dialog is latest, so it must follow the click that shows the alert.
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text);
	}

	/** A w x h picture in the gallery; its content Uri is what a picker answers. */
	public static Uri galleryPicture(String name, int w, int h, int color) throws Exception {
		// Files go under DCIM on external storage, where Gallery.query looks them up by name.
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The Uri ends with the name, which Gallery reads back as the last path segment.
		return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name);
	}

	/** The media provider: a picture's _data column is its file in DCIM. */
	public static class Gallery extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query, whatever its projection or selection, returns one row with only the
			// DATA column, pointing at DCIM plus the Uri's last segment.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			cursor.addRow(new Object[] { Environment.getExternalStorageDirectory() + "/DCIM/" + uri.getLastPathSegment() });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Every Uri is reported as a PNG, matching what galleryPicture writes.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes change nothing: insert yields no Uri, and delete and update report zero rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
