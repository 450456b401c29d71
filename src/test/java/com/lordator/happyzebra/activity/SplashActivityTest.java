/*
 * Tests the splash screen: its orientation, its background image, and the delayed jump to
 * SDK_WebApp. One helper builds the activity, checks orientation and background, then moves the
 * main looper clock forward in two steps so that the timing of the launch is pinned. The tests
 * vary the first-run preference and the screen qualifiers.
 */
package com.lordator.happyzebra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.lordator.happyzebra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/**
	 * The expected background and orientation are passed in because they depend on the device
	 * configuration; after the checks, the launch timing is the same in every case.
	 */
	private void assertOpensWebShellAfterDelay(int background, int orientation) {
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		SplashActivity splash = controller.get();
		assertEquals(orientation, splash.getRequestedOrientation());
		assertEquals(background, shadowOf(splash.findViewById(R.id.rel).getBackground()).getCreatedFromResId());

		// After 1400 ms nothing may have started, and after 200 ms more (1600 ms in all)
		// SDK_WebApp must have started, so the posted delay lies between these two times.
		ShadowLooper.idleMainLooper(1400, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(SDK_WebApp.class.getName(), next.getComponent().getClassName());
		// The splash finishes itself after launching, so going back does not return to it.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void firstRunShowsPhoneSplashThenWebShell() {
		assertOpensWebShellAfterDelay(R.drawable.welcome_page_phone, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Test
	public void laterRunAlsoOpensWebShell() {
		// Stores false under "fristload" in the "fristload" preferences; the screen then looks the
		// same and opens the web shell just as on a first run.
		RuntimeEnvironment.getApplication().getSharedPreferences("fristload", Context.MODE_PRIVATE)
				.edit().putBoolean("fristload", false).commit();
		assertOpensWebShellAfterDelay(R.drawable.welcome_page_phone, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void tabletShowsTabletSplashInLandscape() {
		assertOpensWebShellAfterDelay(R.drawable.splash1, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
}
