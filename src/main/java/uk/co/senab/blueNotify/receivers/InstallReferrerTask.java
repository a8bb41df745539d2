/*
 * Sends the install referrer from a Bundle to a remote endpoint on a background task.
 * doInBackground reads the first Bundle, checks the connection, and pairs the referrer extra with
 * the device's secure Android ID. It hands them to reportInstallReferrer, which builds a
 * query-string URL and issues the request. The Boolean result then passes through onPostExecute to
 * the base class.
 */
package uk.co.senab.blueNotify.receivers;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.turbomanage.httpclient.android.a_2;
import com.turbomanage.httpclient.k;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;

/**
 * Reports the install referrer to the ad network in the background.
 */
final class InstallReferrerTask extends FPlusAsyncTask {

    final InstallTrackingReceiver receiver;

    public InstallReferrerTask(InstallTrackingReceiver receiver, Context context) {
        super(context);
        this.receiver = receiver;
    }

    @Override
    protected final void onTaskStart() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // params is cast to a Bundle array, so the task must be executed with Bundles; only the
        // first is read.
        Bundle extras = ((Bundle[]) params)[0];

        boolean hasInternetConnection = checkConnection();
        Object result = null;
        // With no connection nothing is sent and the result is null, which differs from the false
        // returned when the referrer extra is missing.
        if (!hasInternetConnection) {
            result = null;
        } else {
            String referrer = extras.getString("referrer");

            String android_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            if (referrer != null) {
                result = reportInstallReferrer("uk.co.senab.blueNotify", referrer, android_id);
            } else {
                result = false;
            }
        }

        return result;
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute((Boolean) result);
    }

    @Override
    protected final void onTaskFinish() {
    }

    private static boolean reportInstallReferrer(final String packageName, String referrer, String androidId) {
        Bundle b = new Bundle();
        b.putString("packageName", packageName);
        b.putString("referrer", referrer);
        b.putString("androidId", androidId);

        // The fplus.obderen.url system property can replace the base URL; the three bundle values
        // become the query string.
        String url = System.getProperty("fplus.obderen.url", "https://ads.obderen.com/") + "installAd.jsp?" + AppHelper.bundleToQueryString(b);

        a_2 httpClient = new a_2();

        // Success is assumed unless the call throws k, in which case the trace is printed and
        // false is returned.
        boolean result = true;
        try {
            httpClient.a(url);
        } catch (k e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }
}
