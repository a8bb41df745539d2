/*
 * For each account whose session validates, schedules sync alarms through AppHelper. One goes a
 * minute out when notification alerts are on, one goes at a calendar built from the birthday hour
 * when birthday alerts are on, and one more goes a minute out regardless. Both preferences default
 * to true. Accounts failing the session check get no alarms.
 */
package uk.co.senab.blueNotify.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;

import com.handmark.friendcaster.account.Account2;

import uk.co.senab.blueNotify.AppHelper;

public class BootUpReceiver extends FPlusAccountAwareBroadcastReceiver {
    @Override
    public final void onAccountReceived(Context context, Intent intent, Account2 account) {
        if (account.validateSession(context, AppHelper.createFacebook())) {
            SharedPreferences prefs = account.getPreferences(context);

            final boolean isBirthdaysNotify = prefs.getBoolean("pref_alert_birthdays", true);
            final boolean isFacebookSync = prefs.getBoolean("pref_alert_notifications", true);

            if (isFacebookSync) {
                AppHelper.scheduleSyncAlarm(context, 2101, account.getUserId(), AppHelper.nowPlusSeconds(60));
            }

            if (isBirthdaysNotify) {
                // The hour is stored as a string; the default "10" parses to 10, and a non-numeric
                // value makes parseInt throw.
                final Calendar calendar = AppHelper.nextHourCalendar(Integer.parseInt(prefs.getString(
                        "pref_birthday_time", "10")));
                AppHelper.scheduleSyncAlarm(context, 7856, account.getUserId(), calendar);
            }

            AppHelper.scheduleSyncAlarm(context, 5451, account.getUserId(), AppHelper.nowPlusSeconds(60));
        }
    }
}
