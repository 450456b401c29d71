/*
 * start() closes any server a previous start left in the system properties, then builds an
 * HttpCore server on port 5190 with one handler for /api.php, retrying the bind until the old
 * socket is free.
 */
package com.lordator.happyzebra.personalserver;

import android.content.Context;
import android.util.Log;

import java.io.Closeable;
import java.net.BindException;
import java.util.concurrent.TimeUnit;

import org.apache.http.config.SocketConfig;
import org.apache.http.impl.bootstrap.HttpServer;
import org.apache.http.impl.bootstrap.ServerBootstrap;

/**
 * The local command server: answers http://<this device>:5190/api.php?act=... through
 * HtmlCommandHandler on all interfaces, for the HTML pages, the app's own screens and the students'
 * devices of a group lesson.
 */
public class PersonalServer {
	public static final int PORT = 5190;

	/**
	 * The running server is kept as a Closeable in the system properties, which every class loader
	 * of the process shares, so that a second start closes the first one wherever it was started.
	 */
	private static final String RUNNING = "com.lordator.happyzebra.personalserver.running";

	public static synchronized void start(Context context) {
		// The old entry is removed before it is closed, so if this start fails no stale server
		// stays registered.
		Object running = System.getProperties().remove(RUNNING);
		try {
			if (running instanceof Closeable) {
				((Closeable) running).close();
			}
			// Up to 40 attempts 50 ms apart, about two seconds in all, before the BindException is
			// rethrown.
			for (int tries = 1; ; tries++) {
				final HttpServer server = ServerBootstrap.bootstrap()
						.setListenerPort(PORT)
						.setSocketConfig(SocketConfig.custom().setSoReuseAddress(true).build())
						.registerHandler("/api.php", new HtmlCommandHandler(context.getApplicationContext()))
						.create();
				try {
					server.start();
				} catch (BindException e) {
					// A listener closed just before may hold the port until its thread has left accept().
					if (tries == 40) {
						throw e;
					}
					Thread.sleep(50);
					continue;
				}
				// Registered only after a successful bind; close() shuts the server down with a
				// one-second grace period.
				System.getProperties().put(RUNNING, new Closeable() {
					@Override
					public void close() {
						server.shutdown(1, TimeUnit.SECONDS);
					}
				});
				return;
			}
		} catch (Exception e) {
			// Any failure, including an interrupted sleep, is only logged; the app runs on without
			// the server.
			Log.e("PersonalServer", "port " + PORT + " not opened", e);
		}
	}
}
