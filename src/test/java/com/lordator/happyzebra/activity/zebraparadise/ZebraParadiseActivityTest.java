/*
 * Tests the web-view screen that hosts a page and exposes a JavaScript bridge named
 * "ZebraParadise". open stores a user with the given hardware code in the app, builds the activity
 * from createIntent with a title and PAGE, and keeps the WebView, its shadow and the bridge
 * object. Tests then call bridge methods as the page's scripts would and follow links through the
 * web view client. They check loaded URLs, started activities and alert dialogs.
 */
package com.lordator.happyzebra.activity.zebraparadise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;
import android.widget.TextView;

import com.lordator.happyzebra.R;
import com.lordator.happyzebra.SMApplication;
import com.lordator.happyzebra.activity.musicplay.MusicPlayActivity;
import com.lordator.happyzebra.entity.UserInfoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ZebraParadiseActivityTest {
	/**
	 * Every test loads this page, and the link tests build variants of it by appending a fragment
	 * or query.
	 */
	private static final String PAGE = "http://api.musicschool.example/paradise/index.html";
	private ZebraParadiseActivity screen;
	private WebView webView;
	private ShadowWebView web;
	private ZebraParadiseActivity.ZebraParadiseJavaScriptInterface bridge;

	private void open(String title, String hardwareCode) {
		UserInfoEntity user = new UserInfoEntity();
		// The hardware code is the only user field set; the PK tests show it decides whether the
		// play screen may start.
		user.hardware_code = hardwareCode;
		SMApplication.phone.setUserInfo(user);
		screen = Robolectric.buildActivity(ZebraParadiseActivity.class,
				ZebraParadiseActivity.createIntent(RuntimeEnvironment.getApplication(), title, PAGE)).setup().get();
		webView = screen.findViewById(R.id.webView);
		web = shadowOf(webView);
		// The cast fails if something else was registered under that name.
		bridge = (ZebraParadiseActivity.ZebraParadiseJavaScriptInterface) web.getJavascriptInterface("ZebraParadise");
	}

	private void follow(String link) {
		// Calls the client's handler directly, as WebView would for a link; the last loaded URL
		// then shows what the screen did.
		web.getWebViewClient().shouldOverrideUrlLoading(webView, link);
	}

	@Test
	public void loadsItsPageAndFollowsLinks() {
		open("斑马乐园", "");
		assertEquals(PAGE, web.getLastLoadedUrl());
		assertEquals("斑马乐园", ((TextView) screen.findViewById(R.id.webview_title)).getText().toString());
		follow(PAGE + "#games");
		// An ordinary link loads in the same web view.
		assertEquals(PAGE + "#games", web.getLastLoadedUrl());
	}

	@Test
	public void clickOnAndroidLaunchesTheCompanionAppWhenInstalled() {
		open("斑马乐园", "");
		bridge.clickOnAndroid();
		// Bridge calls are expected to post their work to the main thread, so the looper is idled
		// before checking.
		ShadowLooper.idleMainLooper();
		// Without the companion package installed, nothing is started.
		assertNull(shadowOf(screen).getNextStartedActivity());

		ComponentName companion = new ComponentName("com.jykj.happykinds", "com.jykj.happykinds.MainActivity");
		ShadowPackageManager packages = shadowOf(screen.getPackageManager());
		// Registering a launcher activity for that package lets the package manager return a
		// launch intent for it.
		packages.addActivityIfNotPresent(companion);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(companion, launcher);
		bridge.clickOnAndroid();
		ShadowLooper.idleMainLooper();
		assertEquals("com.jykj.happykinds", shadowOf(screen).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void pkStartsThePlayScreenAndReloadsThePageOnReturn() {
		open("数据浏览", "HZ-BOX-1001");
		// The five strings are passed as the page would pass them; "24633" reappears later as the
		// pk query value.
		bridge.clickOnAndroidPK("score.pdf", "score.json", "Ode to Joy", "24633", "86");
		ShadowLooper.idleMainLooper();
		Intent play = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MusicPlayActivity.class.getName(), play.getComponent().getClassName());
		// The "from" extra is expected to be 2 for a start from this screen.
		assertEquals(2, play.getIntExtra("from", 0));

		follow(PAGE + "?pk=24633");
		// A link with the pk query is not followed; the bare page is loaded instead.
		assertEquals(PAGE, web.getLastLoadedUrl());
		follow(PAGE + "#rank");
		assertEquals(PAGE + "#rank", web.getLastLoadedUrl());
		// Returning from the play screen with RESULT_OK reloads the bare page, even though the
		// last link loaded was #rank.
		shadowOf(screen).receiveResult(play, Activity.RESULT_OK, null);
		assertEquals(PAGE, web.getLastLoadedUrl());
	}

	@Test
	public void pkWithoutBoundHardwareOnlyAlerts() {
		// This hardware code is expected to count as not bound, so the PK request only alerts.
		open("数据浏览", "HZ-BOX-1000");
		bridge.clickOnAndroidPK("score.pdf", "score.json", "Ode to Joy", "24633", "86");
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(screen).getNextStartedActivity());
		// The alert text is read from the latest dialog's window, as alertText does in the
		// settings tests.
		TextView text = ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.text);
		assertEquals("您尚未绑定硬件", text.getText().toString());
	}
}
