/*
 * Crashes a plain background thread and checks that the application's crash reporter answers with
 * a mail intent. The intent must be a sendto with the mailto scheme, with a subject starting with
 * the package name and " v", and a body holding the exception and its message.
 */
package uk.co.senab.blueNotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A crash is reported by mail, as the application sets the crash reporter up.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@Test
	public void anUncaughtExceptionOpensAMailWithTheStackTrace() throws Exception {
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("the crash");
		});
		crashing.start();
		// The uncaught exception handler runs on the crashing thread before it ends, so after join
		// the mail activity has already been started.
		crashing.join();

		Application app = RuntimeEnvironment.getApplication();
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(app.getPackageName() + " v"));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: the crash"));
	}
}
