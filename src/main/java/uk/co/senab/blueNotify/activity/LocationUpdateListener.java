/*
 * Receives location fixes for the places screen, keeps only the most accurate one, and reloads
 * places on each improvement. After an improved fix, the code checks the accuracy threshold and
 * AppHelper.isExpired with 450000 ms (7.5 minutes). If both pass, it calls disconnectService and
 * shows the final accuracy. Otherwise it shows the accuracy and asks the user to wait. Provider
 * and status callbacks are ignored.
 */
package uk.co.senab.blueNotify.activity;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.AppHelper;

final class LocationUpdateListener implements LocationListener {
    final LocalPlacesActivity activity;

    /**
     * Largest accepted accuracy radius, compared against Location.getAccuracy in metres.
     */
    private int accuracyThreshold = 0;

    public LocationUpdateListener(LocalPlacesActivity activity, int paramInt) {
        this.activity = activity;
        accuracyThreshold = paramInt;
    }

    @Override
    public final void onLocationChanged(Location paramLocation) {
        // The first fix is always taken. Later fixes replace it only with a strictly smaller
        // radius, e.g. 30 m replaces 50 m, but a 50 m fix does not replace a 50 m one.
        if ((activity.lastLocation == null) || (paramLocation.getAccuracy() < activity.lastLocation.getAccuracy())) {
            activity.lastLocation = paramLocation;
            AppHelper.logWithTime("Got new location (" + paramLocation.getLatitude() + "," + paramLocation.getLongitude() + "). Accuracy: " + paramLocation.getAccuracy());

            // Places reload on every improved fix, even one still above the threshold.
            activity.loadPlaces(null);
            // Example: with a threshold of 100, a 150 m fix shows the wait toast and keeps
            // listening. A fresh 40 m fix falls through to disconnectService.
            if ((paramLocation.getAccuracy() > this.accuracyThreshold) || (AppHelper.isExpired(paramLocation.getTime(), 450000L))) {
                // The accuracy is cast to int, so 42.7 m is shown as 42m.
                AppHelper.showToast(activity, activity.getString(R.string.accuracy) + ": " + Integer.toString((int) activity.lastLocation.getAccuracy()) + "m. " + activity.getString(R.string.toast_flow_wait_location), true);
                return;
            }
            activity.disconnectService();
            AppHelper.showToast(activity, activity.getString(R.string.accuracy) + ": " + Integer.toString((int) activity.lastLocation.getAccuracy()) + "m.", true);

        }

    }

    @Override
    public final void onProviderDisabled(String paramString) {
    }

    @Override
    public final void onProviderEnabled(String paramString) {
    }

    @Override
    public final void onStatusChanged(String paramString, int paramInt, Bundle paramBundle) {
    }
}
