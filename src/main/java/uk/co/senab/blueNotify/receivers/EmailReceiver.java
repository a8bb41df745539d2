/*
 * Reacts to a new-mail broadcast from an external mail client. For each account with alerts on and
 * refresh type "k9", it starts EmailIntentService under a wake lock when the broadcast's sender
 * matches the pattern.
 */
package uk.co.senab.blueNotify.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.handmark.friendcaster.account.Account2;

import uk.co.senab.blueNotify.services.EmailIntentService;

public class EmailReceiver extends FPlusAccountAwareBroadcastReceiver {
    @Override
    public final void onAccountReceived(Context context, Intent intent, Account2 account) {

        final SharedPreferences prefs = account.getPreferences(context);

        if (prefs.getBoolean("pref_alert_notifications", true)) {
            final String type = prefs.getString("pref_refresh_type", "polling");
            // Only the "k9" refresh type reacts; the default "polling" and every other type ignore
            // this broadcast.
            if ("k9".equals(type)) {

                final String from = intent.getStringExtra("com.fsck.k9.intent.extra.FROM");

                if (null != from) {
                    // We only want to look for FB emails. E.g. @facebook.com
                    final Pattern pattern = Pattern.compile(".*@facebook.*");
                    final Matcher matcher = pattern.matcher(from);

                    if (matcher.matches()) {
                        final Intent emailAlarmIntent = new Intent(context, EmailIntentService.class);
                        emailAlarmIntent.putExtra("com.handmark.friendcaster.core.accounts.ACCOUNT_ID", account.getUserId());
                        EmailIntentService.startWithWakeLock(context, emailAlarmIntent);
                    }
                }
            }
        }
    }
}
