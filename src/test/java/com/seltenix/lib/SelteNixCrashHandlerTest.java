/*
 * Checks that the installed crash handler hands an uncaught exception first to its reporter and
 * then to the default handler that was in place before init.
 */
package com.seltenix.lib;

import static org.junit.Assert.assertSame;

import android.content.Context;

import com.seltenix.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelteNixCrashHandlerTest {

	@Test
	public void aCrashGoesToTheReporterThenToTheEarlierHandler() {
		Throwable[] seen = new Throwable[2];
		// The original default is saved so the finally block can put it back for the tests that
		// follow.
		Thread.UncaughtExceptionHandler earlier = Thread.getDefaultUncaughtExceptionHandler();
		try {
			// This lambda is the earlier handler that the crash handler is expected to pass the
			// exception on to.
			Thread.setDefaultUncaughtExceptionHandler((thread, exception) -> seen[1] = exception);
			SelteNixCrashHandler.getInstance().init(Host.app(), new SelteNixCrashHandler.UncaughtExceptionHandler() {
				public boolean reportError(Context context, Throwable exception) {
					seen[0] = exception;
					// Even when the reporter returns false, the same exception must still reach
					// the earlier handler.
					return false;
				}
			});

			RuntimeException crash = new RuntimeException("crash");
			// Calls the default that init installed directly, so no thread actually dies.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, seen[0]);
			assertSame(crash, seen[1]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(earlier);
		}
	}
}
