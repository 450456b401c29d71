/*
 * Runs CaptureActivity on Robolectric and feeds it frames through ScanCamera. A frame built from
 * null must leave asksAgainAfter true and the activity open. A frame built from "AGENCY-20931"
 * must then finish the activity with RESULT_OK and that text under the "RESULT" extra.
 */
package com.lordator.happyzebra.tools.rfidscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lordator.base.Await;
import com.lordator.happyzebra.activity.zxing.ScanCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	@Test
	public void scanningQrCodeReturnsItsText() throws Exception {
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		ScanCamera camera = ScanCamera.surfaceReady(scanner);

		assertTrue(camera.asksAgainAfter(camera.feed(camera.frame(null))));
		assertFalse(scanner.isFinishing());

		camera.feed(camera.frame("AGENCY-20931"));
		// The test waits on isFinishing before reading the result, so it does not rely on feed
		// finishing the activity before it returns.
		Await.until(scanner::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
		assertEquals("AGENCY-20931", shadowOf(scanner).getResultIntent().getStringExtra("RESULT"));
	}
}
