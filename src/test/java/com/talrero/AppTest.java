package com.talrero;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/**
 * Base of the tests: the backend stand-in runs in this JVM on a free loopback port, started once, and both server
 * URL settings point at it before any app class loads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static Backend backend;

	static {
		try {
			backend = Backend.start(0, "stubs/backend/seed.json");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		System.setProperty("RequestPath.url", backend.url());
		System.setProperty("BuyRequestPath.url", backend.url());
	}

	/** Runs the main looper until the condition holds (the app answers on new threads, then posts to a Handler). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
