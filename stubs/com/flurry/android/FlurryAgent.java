// Stand-in for Flurry Analytics (com.flurry.android.FlurryAgent): analytics are not sent anywhere, the events are kept here.
package com.flurry.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import android.content.Context;

public final class FlurryAgent {

	/** Each event logged, as its name followed by its parameters. */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void logEvent(String eventId, Map<String, String> parameters) {
		events.add(eventId + " " + parameters);
	}

	/**
	 * No session is started, unlike Flurry.
	 */
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
