package uk.co.senab.blueNotify.dashclock;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountManager2;

import java.sql.SQLException;
import java.util.List;

import uk.co.senab.blueNotify.DatabaseHelper;
import uk.co.senab.blueNotify.DatabaseHelperManager;
import uk.co.senab.blueNotify.FacebookPermissions;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.FbNotification;

/**
 * DashClock extension showing the unread notification count for the chosen account, or for the
 * default account when none is chosen.
 */
public class FPlusDashClockExtension extends DashClockExtension {

    @Override
    protected final void onInitialize(boolean isReconnect) {
        super.onInitialize(isReconnect);
        // The watch list is cleared first, so each initialize, including a reconnect, leaves only
        // the notifications URI registered.
        removeAllWatchContentUris();
        addWatchContentUris(new String[]{FacebookPermissions.NOTIFICATIONS_URI.toString()});
    }

    @Override
    protected final void onUpdateData(int reason) {
        // Get the preference object
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        // Get the selected account ID
        String lastLoggedInId = sp.getString("pref_dashboard_choose_account", null);
        // When true, the extension stays visible even with zero unread; otherwise it is hidden
        // when nothing is unread.
        boolean isAlwaysShow = sp.getBoolean("pref_always_show_extension", false);

        // Init the Account we're going to use
        Account2 mAccount = null;

        // Get the currently selected/default account
        if (null != lastLoggedInId) {
            // A stored account ID takes priority over the default account. If no account comes
            // back, a hidden update is published below.
            mAccount = AccountManager2.getAccountById(this, lastLoggedInId);
        } else {
            // Get the default account
            mAccount = AccountManager2.getDefaultAccount(this);
        }

        // Make sure that we have an account
        if (null != mAccount) {
            // Get a handle to the DatabaseHelper
            DatabaseHelper helper = DatabaseHelperManager.getHelper(getApplicationContext(), 
                    mAccount.getUserId());

            // Stays null if the query throws, and a null list is counted as zero below.
            List<FbNotification> notifications = null;

            try {
                // Now try getting the unread notifications
                notifications = FbNotification.getUnread(helper);
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                // Released in finally so the helper is handed back even when the query fails.
                DatabaseHelperManager.releaseHelperByName(getApplicationContext(), 
                        mAccount.getUserId());
            }

            // Now store the size (if we got something)
            int count = notifications != null ? notifications.size() : 0;

            // Create the title/body for the DashClock display
            String title = getResources().getQuantityString(
                    R.plurals.number_notifications, count, count);
            // The status holds the short count; the title and body are only for the expanded view.
            String number = getResources().getQuantityString(R.plurals.number_new, count, count);
            StringBuilder body = new StringBuilder();

            if (count > 0) {
                // One notification text per line with no trailing newline, so three texts give
                // "a\nb\nc".
                for (int i = 0; i < count; i++) {
                    body.append(notifications.get(i).getText());
                    if (i < count - 1) {
                        body.append("\n");
                    }
                }
            }

            // Create the Login intent
            Intent loginIntent = IntentFactory.loginIntent(mAccount.getUserId(), null);
            // Marks the launch as coming from DashClock for whatever handles the login intent.
            loginIntent.putExtra("extra_from_dashclock", true);

            // Now lets update the DashClock display
            ExtensionData data = new ExtensionData();
            data.icon(R.drawable.icon);
            data.status(number);
            data.expandedTitle(title);
            data.expandedBody(body.toString());
            data.clickIntent(loginIntent);

            // Work out whether to show
            if (isAlwaysShow || count > 0) {
                data.visible(true);
            } else {
                data.visible(false);
            }

            // Now send the data to DashClock
            publishUpdate(data);
        } else {
            // No account, therefore we shouldn't display the UI
            ExtensionData data = new ExtensionData();
            // With no account, a hidden empty update is published so the earlier count is
            // replaced.
            data.visible(false);

            // Now send the data to DashClock
            publishUpdate(data);
        }
    }

}
