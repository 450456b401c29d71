/*
 * Drives the app from its LAUNCHER activity through the screens each activity starts in turn, with
 * the replacement server running. For each screen it builds the activity, runs the main looper,
 * saves a 720 by 1280 PNG of the window under target/screens and prints the class. It then lets
 * three seconds of delayed tasks run and follows the next started activity. The walk stops when no
 * activity is started or after ten screens.
 */
package com.lordator.happyzebra;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lordator.replacement.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command: the manifest's Application and LAUNCHER activity, then each activity a
 * screen starts, printing the screens reached and saving a picture of each under target/screens.
 * The replacement of the app's own server runs meanwhile. Not part of the test run; started with
 * -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Screens that fetch data on start get answers. The server is stopped in the finally block
		// even if a screen fails.
		ReplacementServer server = ReplacementServer.start();
		try {
			run();
		} finally {
			server.stop();
		}
	}

	private void run() throws Exception {
		// setPackage limits the launcher query to this app's own activities.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0);
		assertTrue("no LAUNCHER activity in the manifest", !launchers.isEmpty());
		// Only the first LAUNCHER match is used. Its component turns the action intent into an
		// explicit one.
		launch.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
		System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());

		File dir = new File("target/screens");
		dir.mkdirs();
		Intent next = launch;
		// Capped at ten screens, so a pair of screens that start each other cannot loop forever.
		for (int step = 1; next != null && step <= 10; step++) {
			// The class to build comes from the intent's component name. asSubclass fails if it
			// names no Activity.
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			// The activity is built with the intent that started it, so screens can read their
			// extras.
			Activity activity = Robolectric.buildActivity(type, next).setup().get();
			ShadowLooper.idleMainLooper();
			File picture = new File(dir, step + "-" + type.getSimpleName() + ".png");
			save(activity, picture);
			System.out.println("Screen " + step + ": " + type.getName() + " -> " + picture.getPath());
			// Let delayed starts (the splash waits 1.5 s) happen.
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			// null when the screen started nothing, which ends the loop.
			next = shadowOf(activity).getNextStartedActivity();
		}
	}

	private static void save(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A fixed phone-sized window, since the test window has no real display size.
		int width = 720, height = 1280;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
