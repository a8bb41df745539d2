package uk.co.senab.blueNotify;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.easytracking.EasyTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage analytics: sessions and events in Flurry, events in Google Analytics
 * (EasyTracker). The two flags of an event say which of them get it.
 */
public final class Analytics {

    private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

    public static void startSession(Context context) {
        FlurryAgent.onStartSession(context, FLURRY_API_KEY);
    }

    public static void trackEvent(String event, boolean flurry, boolean google) {
        // A plain event is a value event with no label and a value of 0.
        trackValueEvent(event, null, 0, flurry, google);
    }

    public static void trackValueEvent(String event, String label, int value, boolean flurry, boolean google) {
        if (flurry) {
            Map<String, String> params = new HashMap<String, String>();
            // Without a label, Flurry gets an empty parameter map and the value is not sent.
            if (label != null) {
                params.put("label", label);
                params.put("value", String.valueOf(value));
            }
            FlurryAgent.logEvent(event, params);
        }
        if (google) {
            // Google gets category "event" with the event as action, and gets label and value even
            // when the label is null.
            EasyTracker.getTracker().trackEvent("event", event, label, value);
        }
    }
}
