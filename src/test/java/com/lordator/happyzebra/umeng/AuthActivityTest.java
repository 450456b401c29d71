/*
 * Runs the WeChat and QQ sign-in screens on Robolectric, where neither client app is installed.
 * Each screen must turn the "auth_flg" preference from "Y" to "N", show its own toast and finish.
 * A third test checks through the package manager that the WeChat callback activity is exported
 * under its full class name and finishes once launched.
 */
package com.lordator.happyzebra.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.lordator.happyzebra.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

	private static void assertSignInFails(Class<? extends Activity> screen, String toast) {
		Context app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so "Y" is stored before setup() runs the screen, and
		// reading "N" afterwards shows that the screen itself reset it.
		app.getSharedPreferences("ADHZ_FiILE", Context.MODE_PRIVATE).edit().putString("auth_flg", "Y").commit();
		Activity auth = Robolectric.buildActivity(screen).setup().get();
		assertEquals("N", app.getSharedPreferences("ADHZ_FiILE", Context.MODE_PRIVATE).getString("auth_flg", null));
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertTrue(auth.isFinishing());
	}

	@Test
	public void weChatSignInWithoutClientFails() {
		assertSignInFails(AuthActivity.class, "未检测到微信客户端");
	}

	@Test
	public void qqSignInWithoutClientFails() {
		assertSignInFails(AuthQQActivity.class, "未检测到QQ客户端");
	}

	@Test
	public void weChatCallbackScreenIsExportedAtThePackagePathAndOpens() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The class is looked up by its full name rather than through the class literal, so
		// getActivityInfo throws and fails the test if the manifest lacks that exact entry.
		ActivityInfo info = app.getPackageManager().getActivityInfo(
				new ComponentName(app, "com.lordator.happyzebra.wxapi.WXEntryActivity"), 0);
		assertTrue(info.exported);
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
	}
}
