/*
 * Checks that pressing the menu key on the web shell starts the camera capture intent for a result
 * with request code 110. The key event is passed straight to onKeyDown, and Robolectric records
 * the started intent, so no camera app or window key dispatch is needed.
 */
package com.lordator.happyzebra.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.provider.MediaStore;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SDK_WebAppTest {

	@Test
	public void menuKeyAsksForAPhotoWithRequestCode110() {
		SDK_WebApp shell = Robolectric.buildActivity(SDK_WebApp.class).setup().get();
		shell.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		ShadowActivity.IntentForResult started = shadowOf(shell).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		assertEquals(110, started.requestCode);
	}
}
