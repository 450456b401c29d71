/*
 * Tests of CountService, which pings the server for user 2 with a device udid and then schedules
 * the next ping 30 seconds later on the main looper. When the server reports that the session
 * belongs to another device, the service broadcasts count 404 and schedules nothing more. When a
 * ping fails to connect, it tries again 30 seconds later. When the server returns an error, it
 * toasts the error and stops. The server's TLS certificate is trusted in this JVM before each
 * test, because the service connects over TLS.
 */
package com.lordator.happyzebra.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lordator.base.Await;
import com.lordator.replacement.ReplacementServer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CountServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ReplacementServer server;

	@Before
	public void startServer() {
		server = ReplacementServer.start();
		server.tls().trustInThisJvm();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void start(String udid) {
		Intent intent = new Intent(app, CountService.class).putExtra("IsStart", true).putExtra("uid", "2").putExtra("udid", udid);
		// The service is created and then sent one start command with the test's intent.
		Robolectric.buildService(CountService.class, intent).create().startCommand(0, 1);
	}

	private List<Intent> kicks() {
		// Only broadcasts with the service's own action count as kicks.
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "com.ljq.activity.CountService".equals(i.getAction())).toList();
	}

	private static boolean nothingScheduled() {
		// A zero next-task time is taken to mean no delayed task is pending, so no further ping is
		// scheduled.
		return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().equals(Duration.ZERO);
	}

	@Test
	public void pollsEvery30sUntilLoggedInElsewhereThenBroadcasts404AndStops() throws Exception {
		start("tablet");
		// The wait ends once the first ping has recorded this device's session and the next ping
		// has been scheduled.
		Await.until(() -> "tablet".equals(server.state.sessions.get("2")) && !nothingScheduled());
		// Another device takes over user 2's session before the next ping.
		server.state.sessions.put("2", "phone");
		// At 29 seconds the next ping has not run, so there is no broadcast yet.
		ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
		assertTrue(kicks().isEmpty());
		// The 30th second runs the scheduled ping, which finds the other session.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Await.until(() -> !kicks().isEmpty());
		assertEquals(404, kicks().get(0).getIntExtra("count", 0));
		// After the 404 broadcast the service schedules no further ping.
		assertTrue(nothingScheduled());
	}

	@Test
	public void aPingThatCannotConnectIsTriedAgain30sLater() throws Exception {
		// With the server down, the first ping cannot connect.
		server.stop();
		start("tablet");
		// The failed ping still schedules a retry.
		Await.until(() -> !nothingScheduled());
		server = ReplacementServer.start();
		server.tls().trustInThisJvm();
		// Advancing 30 seconds runs the retry against the restarted server, which then records the
		// session.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		Await.until(() -> "tablet".equals(server.state.sessions.get("2")));
		// restarted by the system, the service gets no intent and only idles
		Robolectric.buildService(CountService.class, null).create().startCommand(0, 1);
	}

	@Test
	public void failedPingToastsItsErrorAndStops() throws Exception {
		// An empty udid makes the server reply with an error.
		start("");
		Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("missing udid", ShadowToast.getTextOfLatestToast());
		// After the error, no retry is scheduled and no broadcast is sent.
		assertTrue(nothingScheduled() && kicks().isEmpty());
	}
}
