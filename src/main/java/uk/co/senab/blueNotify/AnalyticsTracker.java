package uk.co.senab.blueNotify;

import android.os.AsyncTask;

/**
 * The jobs' analytics events, through {@link Analytics}: to Flurry and/or
 * Google Analytics as the two flags say.
 */
public final class AnalyticsTracker {

    public static void logEvent(String event, boolean flurry, boolean google) {
        Analytics.trackEvent(event, flurry, google);
    }

    /** Logs the event off the calling thread. */
    public static void logHitAsync(final String event, final boolean flurry, final boolean google) {
        // AsyncTask.execute uses the shared serial executor, so events are sent one at a time in
        // call order.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                logEvent(event, flurry, google);
            }
        });
    }
}
