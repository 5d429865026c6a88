/*
 * Shares one BackendServer over the sample data in stubs/data/backend among callers. It is created
 * lazily, and every call returns the result of useAsProxy on it. It also offers a wait that drives
 * the main looper until a condition holds.
 */
package com.sina.sinavideotv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendServer;

import java.io.File;
import java.util.concurrent.Callable;

/** The backend stand-in on the sample data, as runs use it, and a wait on the main looper. */
public final class Backend {

	/**
	 * Created on the first start() and kept for the rest of the process.
	 */
	private static BackendServer server;

	/**
	 * Synchronized, so concurrent first calls cannot create two servers.
	 */
	public static synchronized BackendServer start() throws Exception {
		if (server == null) {
			server = BackendServer.start(new File("stubs/data/backend"));
		}
		return server.useAsProxy();
	}

	/** Runs the main looper until the condition holds, failing after five seconds. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		// The deadline is five seconds of wall-clock time, not looper time.
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			// Idles before each check, so results posted to the main looper are in place when the
			// condition runs.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// Checked only after the condition fails, so a condition that turns true at the last
			// moment still passes.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// A real 20 ms sleep gives work on other threads time to post its results.
			Thread.sleep(20);
		}
	}
}
