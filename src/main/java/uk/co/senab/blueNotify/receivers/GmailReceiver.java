/*
 * Starts GmailIntentService under a wake lock, once per qualifying account, when a new-mail
 * broadcast arrives. The account needs alerts on, refresh type "gmail" and a positive count.
 */
package uk.co.senab.blueNotify.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.handmark.friendcaster.account.Account2;

import uk.co.senab.blueNotify.services.GmailIntentService;

public class GmailReceiver extends FPlusAccountAwareBroadcastReceiver {
    @Override
    public final void onAccountReceived(Context context, Intent intent, Account2 account) {

        final SharedPreferences prefs = account.getPreferences(context);

        if (prefs.getBoolean("pref_alert_notifications", true)) {
            final String account_intent = intent.getStringExtra("account");
            final String type = prefs.getString("pref_refresh_type", "polling");
            if ("gmail".equals(type)) {
                // A missing count extra defaults to 1, so broadcasts without it still trigger,
                // while zero or negative counts are ignored.
                final int count = intent.getIntExtra("count", 1);
                if (0 < count) {

                    final boolean preEclairDevice = prefs.getBoolean("pre_eclair_device", false);
                    final String userAccount = prefs.getString("pref_gmail_account", null);
                    // The service starts on a device flagged pre_eclair_device, when the broadcast
                    // names no account, or when it names the account saved in pref_gmail_account.
                    // Example: saved "a@x" with broadcast "b@x" on an unflagged device starts
                    // nothing.
                    if (preEclairDevice || (null != userAccount && userAccount.equals(account_intent))
                            || null == account_intent) {
                        final Intent gmailAlarmIntent = new Intent(context, GmailIntentService.class);
                        gmailAlarmIntent.putExtra("com.handmark.friendcaster.core.accounts.ACCOUNT_ID", account.getUserId());
                        GmailIntentService.startWithWakeLock(context, gmailAlarmIntent);
                    }
                }
            }
        }
    }
}
