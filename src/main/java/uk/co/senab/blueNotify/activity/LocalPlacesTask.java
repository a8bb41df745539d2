/*
 * Fetches places near the activity's last known location in the background and stores them on the
 * activity. The single String argument is passed to getNearbyPlaces together with lastLocation's
 * latitude and longitude. The result is null when offline, when no request service is available,
 * or before any fix has arrived. A null result leaves places unchanged. On success places is
 * replaced first and updatePlaces runs after it.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Context;
import android.location.Location;

import java.util.List;

import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.services.FacebookRequestService;

final class LocalPlacesTask extends FPlusAsyncTask {
    final LocalPlacesActivity activity;

    public LocalPlacesTask(LocalPlacesActivity activity, Context context)
    {
        super(context);
        this.activity = activity;
    }

    @Override
    protected final void onTaskStart() {
        activity.setBusy(false);
    }

    @Override
    protected final void onTaskFinish() {
        activity.setBusy(true);
    }

    @Override
    protected final Object doInBackground(Object[] paramArrayOfObject) {
        String str = ((String[]) paramArrayOfObject)[0];
        if (checkConnection()) {
            FacebookRequestService localFacebookRequestService = activity.getRequestService();
            if (localFacebookRequestService != null) {
                Location localLocation = activity.lastLocation;
                // With no location fix yet, no request is made and the task returns null.
                if (localLocation != null)
                    return localFacebookRequestService.getNearbyPlaces(str, activity.lastLocation.getLatitude(), activity.lastLocation.getLongitude());
            }
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        List paramList = (List) result;
        super.onPostExecute(paramList);
        if (paramList != null) {
            // Assigned before updatePlaces so that call runs after the new list is in place.
            activity.places = paramList;
            activity.updatePlaces();
        }
    }
}
