/*
 * Test helpers for code whose HTTP runs on Volley's real network thread while its callbacks are
 * posted to Robolectric's main looper. server() starts the replacement server against an empty
 * Volley cache. stalled() points the HTTP proxy port at a listener that never answers while an
 * action runs. until() keeps running main-looper tasks until a condition holds. A test calls
 * server() in its setup, sends requests through the activity, then waits with until() before
 * asserting.
 */
package com.lordator.base;

import static org.junit.Assert.assertTrue;

import com.lordator.base.volley.SVolley;
import com.lordator.replacement.ReplacementServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Volley's network thread is real under Robolectric: runs the main looper until a condition holds (10 s at most). */
public final class Await {
	private Await() {
	}

	/** Starts the server replacement with Volley's disk cache emptied (the queue outlives a test). */
	public static ReplacementServer server() {
		SVolley.getInstance().getRequestQueue().getCache().clear();
		return ReplacementServer.start();
	}

	/**
	 * Runs action while the app's HTTP requests go to a proxy that takes them and never answers;
	 * then points them back at the server and drops the stalled connections, which then fail.
	 */
	public static void stalled(Callable<?> action) throws Exception {
		// Port 0 lets the system choose a free port. The listener is bound to loopback only and
		// has a backlog of 5.
		ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		// Copy-on-write, because the accept thread adds sockets while the finally block may be
		// iterating over them.
		List<Socket> held = new CopyOnWriteArrayList<Socket>();
		new Thread(() -> {
			try {
				while (true) {
					// Accepted sockets are kept open and never read or answered, so requests hang.
					// Closing the server socket makes accept throw, which ends this thread.
					held.add(silent.accept());
				}
			} catch (IOException closed) {
			}
		}).start();
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
		try {
			action.call();
		} finally {
			// The proxy port is restored before the sockets close, so the dropped requests fail
			// and anything sent later goes to the real server again.
			System.setProperty("http.proxyPort", port);
			silent.close();
			for (Socket socket : held) {
				socket.close();
			}
		}
	}

	public static void until(BooleanSupplier done) throws InterruptedException {
		// Polls every 10 ms for up to 10 seconds. Each pass runs the posted main-looper tasks,
		// which is how responses delivered on the main thread reach the condition.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		// The condition is checked once more after the loop, so a condition met on the last pass
		// still passes.
		assertTrue("timed out", done.getAsBoolean());
	}
}
