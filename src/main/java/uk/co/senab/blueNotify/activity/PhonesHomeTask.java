/*
 * Fetches the current user's id in the background and always hands the result to
 * PhonesHomeActivity.showCoverPhoto, even when it is null. The single Boolean argument decides
 * whether a connection is required first. The id is null when that check fails or no request
 * service is available.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Context;

import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.services.FacebookRequestService;

final class PhonesHomeTask extends FPlusAsyncTask {
    final PhonesHomeActivity activity;

    public PhonesHomeTask(PhonesHomeActivity activity, Context context)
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

        boolean bool = ((Boolean[]) paramArrayOfObject)[0];
        // false skips the connectivity check. true proceeds only when online and otherwise returns
        // null.
        if ((!bool) || (checkConnection())) {
            FacebookRequestService localFacebookRequestService = activity.getRequestService();
            if (localFacebookRequestService != null) {
                return localFacebookRequestService.getCurrentUserId();
            }
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        String paramString = (String) result;
        super.onPostExecute(paramString);
        PhonesHomeActivity.showCoverPhoto(activity, paramString);
    }
}
