package uk.co.senab.blueNotify;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage events, logged with Flurry.
 */
public final class Analytics {

	public static void trackEvent(String event, boolean flurry, boolean google) {
		FlurryAgent.logEvent(event, null);
	}

	public static void trackValueEvent(String event, String label, int value, boolean flurry, boolean google) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("label", label);
		parameters.put("value", String.valueOf(value));
		FlurryAgent.logEvent(event, parameters);
	}
}
