package com.lordator.base;

import static org.junit.Assert.assertTrue;

import com.lordator.base.volley.SVolley;
import com.lordator.replacement.ReplacementServer;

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

	public static void until(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue("timed out", done.getAsBoolean());
	}
}
