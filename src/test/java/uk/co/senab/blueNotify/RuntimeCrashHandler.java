package uk.co.senab.blueNotify;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * What Android's runtime sets up in every process before the application starts, and the host lacks: a default
 * handler for uncaught exceptions that prints them. The crash reporter (ACRA, set up by FPlusApplication) hands
 * each crash on to the handler it found.
 */
public final class RuntimeCrashHandler implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		// A handler that is already set is kept, so this installs one only once per process.
		if (Thread.getDefaultUncaughtExceptionHandler() == null) {
			Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
				System.err.println("FATAL EXCEPTION: " + thread.getName());
				e.printStackTrace();
			});
		}
	}
}
