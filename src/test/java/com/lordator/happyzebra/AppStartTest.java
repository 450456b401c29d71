/*
 * Checks that the Application declared in the manifest completes onCreate under Robolectric. It is
 * an SMApplication that sets its static phone reference, creates the Volley request queue and the
 * KJDB database file, and registers the push agent.
 */
package com.lordator.happyzebra;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lordator.base.volley.SVolley;
import com.lordator.happyzebra.kjframe.database.KJDB;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void applicationFromTheManifestFinishesOnCreate() {
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof SMApplication);
		// SMApplication.phone must be the same instance Robolectric created from the manifest.
		assertSame(app, SMApplication.phone);
		assertNotNull(SVolley.getInstance().getRequestQueue());
		// The database file exists under KJDB's name, so onCreate has opened it.
		assertTrue(app.getDatabasePath(KJDB.DB_NAME).exists());
		assertTrue(PushAgent.getInstance(app).isRegistered());
	}
}
