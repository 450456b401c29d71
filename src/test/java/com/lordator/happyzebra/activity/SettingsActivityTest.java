/*
 * Tests the settings screen built by Robolectric: the guide overlay, the version label, cache
 * cleaning and logout. Each test starts from an activity made in the @Before method, after a
 * static guide counter is reset. Clicks go through SettingsTestBase.click, and toasts and dialogs
 * are read back through Robolectric shadows. The cache and logout tests seed real state first (a
 * file, a Volley disk entry, a user and a preference) so the assertions show the screen removed
 * it.
 */
package com.lordator.happyzebra.activity;

import static com.lordator.happyzebra.activity.settings.SettingsTestBase.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.view.View;

import com.android.volley.Cache;
import com.lordator.base.volley.SVolley;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.SMApplication;
import com.lordator.happyzebra.config.AppConfig;
import com.lordator.happyzebra.entity.UserInfoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	/**
	 * Built fresh for every test by open(), after guidePosition has been reset.
	 */
	private SettingsActivity activity;

	@Before
	public void open() throws Exception {
		// guidePosition is static, so its value would carry over from one test or activity
		// instance to the next; setting it to 0 makes each test start at the first guide image.
		// setInt(null, …) works only because the field is static.
		java.lang.reflect.Field f = SettingsActivity.class.getDeclaredField("guidePosition");
		f.setAccessible(true);
		f.setInt(null, 0);
		activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	@Test
	public void guideStepsThroughTwoImagesThenHidesForGood() throws Exception {
		View guide = activity.findViewById(R.id.guide);
		assertEquals(View.VISIBLE, guide.getVisibility());
		// Each click moves the guide on by one image; the third click hides it.
		click(guide);
		assertEquals(R.drawable.guide_settings2, shadowOf(guide.getBackground()).getCreatedFromResId());
		click(guide);
		assertEquals(R.drawable.guide_settings3, shadowOf(guide.getBackground()).getCreatedFromResId());
		click(guide);
		assertEquals(View.GONE, guide.getVisibility());
		// A second activity built after the guide was dismissed must also start with it hidden, so
		// the hidden state outlives the first instance.
		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.guide).getVisibility());
	}

	@Test
	public void versionLabelComesFromThePackage() {
		// The activity built in open() has already read the old version name, so the label is
		// checked on a new instance built after the package info changed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(activity.getPackageName()).versionName = "2.4";
		SettingsActivity fresh = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The label is the package versionName with a "v" prefix, so "2.4" shows as "v2.4".
		assertEquals("v2.4", ((android.widget.TextView) fresh.findViewById(R.id.version_code)).getText().toString());
		assertEquals(activity.getString(R.string.settings), ((android.widget.TextView) activity.findViewById(R.id.settings_title)).getText().toString());
	}

	@Test
	public void cleanCacheEmptiesMusicCacheAndVolleyCache() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), AppConfig.MUSIC_CACHE_PATH);
		dir.mkdirs();
		File cached = new File(dir, "score.pdf");
		new FileOutputStream(cached).close();
		Cache.Entry entry = new Cache.Entry();
		entry.data = new byte[] { 1 };
		// A Volley disk cache entry is seeded next to the music cache file, so one click is shown
		// to clear both stores.
		SVolley.getInstance().getDiskCache().put("http://x/y", entry);

		click(activity.findViewById(R.id.clean_cache));
		assertFalse(cached.exists());
		assertNull(SVolley.getInstance().getDiskCache().get("http://x/y"));
		// The toast text is compared exactly, so changing the string resource or literal will
		// break this test.
		assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutClearsTheUserAndReturnsResultOne() throws Exception {
		UserInfoEntity user = new UserInfoEntity();
		user.id = "7";
		SMApplication.phone.setUserInfo(user);
		// An extra preference is stored so the isEmpty check below shows the whole "happyzebra"
		// file is cleared, not only the user entry.
		activity.getSharedPreferences("happyzebra", Context.MODE_PRIVATE).edit().putString(AppConfig.PREF_KEY_PHONE, "13800000000").commit();

		click(activity.findViewById(R.id.reset_login));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定要退出吗？", ((android.widget.TextView) dialog.findViewById(R.id.text)).getText().toString());
		// The left button of the confirm dialog performs the logout; the dialog text is checked
		// first to make sure the right dialog is open.
		dialog.findViewById(R.id.button_left).performClick();

		assertNull(SMApplication.phone.getUserInfo());
		assertTrue(activity.getSharedPreferences("happyzebra", Context.MODE_PRIVATE).getAll().isEmpty());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// getIntExtra defaults to 0, so a missing "result" extra fails this check instead of
		// passing by chance.
		assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("result", 0));
		assertTrue(activity.isFinishing());
	}
}
