/*
 * Replays deferred work per account when connectivity returns. The static mark methods set retry
 * flags in an account's preferences. When this receiver finds the network up, it sends a
 * notifications sync broadcast or starts GmailIntentService under a wake lock for each flag that
 * is set, then clears both flags.
 */
package uk.co.senab.blueNotify.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.handmark.friendcaster.account.Account2;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.services.GmailIntentService;

public class ConnectivityBroadcastReceiver extends FPlusAccountAwareBroadcastReceiver {
    @Override
    public final void onAccountReceived(Context context, Intent intent, Account2 account) {
        final boolean isOnline = AppHelper.isNetworkConnected(context);
        // While offline nothing happens and the flags stay set, so the retry waits for a later
        // connectivity broadcast.
        if (isOnline) {
            SharedPreferences prefs = account.getPreferences(context);

            // Facebook notifications
            final boolean retryFacebook = prefs.getBoolean("pref_retry_notifs", false);
            if (retryFacebook) {
                AppHelper.sendSyncBroadcast(context, 2101, account.getUserId(), false);
            }

            // Gmail notifications
            final boolean retryGmail = prefs.getBoolean("pref_retry_gmail", false);
            if (retryGmail) {
                final Intent gmailAlarmIntent = new Intent(context, GmailIntentService.class);
                gmailAlarmIntent.putExtra("com.handmark.friendcaster.core.accounts.ACCOUNT_ID", account.getUserId());
                GmailIntentService.startWithWakeLock(context, gmailAlarmIntent);
            }

            // Both flags are cleared after dispatch whether or not either was set. Each retry is
            // therefore attempted once, and it repeats only if a mark method sets the flag again.
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("pref_retry_notifs", false);
            editor.putBoolean("pref_retry_gmail", false);
            editor.commit();
        }
    }

    /**
     * Each mark commits synchronously, and setting an already-set flag changes nothing.
     */
    public static void markGmailForRetry(SharedPreferences prefs) {
        prefs.edit().putBoolean("pref_retry_gmail", true).commit();
    }

    public static void markNotificationsForRetry(SharedPreferences prefs) {
        prefs.edit().putBoolean("pref_retry_notifs", true).commit();
    }
}
