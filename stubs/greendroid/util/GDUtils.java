package greendroid.util;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for GreenDroid's GDUtils (the app's fork): the executor that background work such as image loading
 * runs on, shared by the whole application.
 */
public final class GDUtils {

	private static ExecutorService executor;

	private GDUtils() {
	}

	public static synchronized ExecutorService getExecutor(Context context) {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(3);
		}
		return executor;
	}
}
