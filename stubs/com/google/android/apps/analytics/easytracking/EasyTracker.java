// Stand-in for Google Analytics' EasyTracker add-on: analytics are not sent anywhere, the events are kept here.
package com.google.android.apps.analytics.easytracking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EasyTracker {

	private static final EasyTracker tracker = new EasyTracker();

	/** Each event tracked, as category, action, label and value. */
	public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static EasyTracker getTracker() {
		return tracker;
	}

	public void trackEvent(String category, String action, String label, int value) {
		events.add(category + " " + action + " " + label + " " + value);
	}
}
