/*
 * Runs one contacts sync against the account from getDefaultAccount, doing nothing but logging
 * when that returns null. It reads and clears a one-shot "started by user" flag, gives the fetched
 * friends to ContactManager.syncContacts with the progress listener, then, if enabled, fetches
 * status updates since the stored time and passes any it gets on. SyncCallbackListener and
 * SyncTimeoutTask share state with this class through its package-private fields: context, prefs,
 * handler, notificationBuilder, syncStartedByUser and timeoutRunnable.
 */
package uk.co.senab.blueNotify.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.List;

import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountManager2;
import uk.co.senab.blueNotify.model.FriendList;
import uk.co.senab.blueNotify.model.StatusUpdate;
import uk.co.senab.blueNotify.model.User;
import uk.co.senab.blueNotify.services.FacebookService;

final class ContactsSyncAdapter extends AbstractThreadedSyncAdapter {

    final Context context;
    /**
     * Stays null until a sync finds an account. SyncCallbackListener checks for null before
     * writing the last sync time.
     */
    SharedPreferences prefs;

    /**
     * Created on the thread that constructs the adapter and bound to that thread's Looper, so the
     * timeout task runs there.
     */
    Handler handler = new Handler();
    NotificationCompat.Builder notificationBuilder;

    boolean syncStartedByUser = false;

    /**
     * Both helpers receive this adapter while it is still being constructed, and they only read
     * its fields later, from their callbacks.
     */
    Runnable timeoutRunnable = new SyncTimeoutTask(this);
    private SyncProgressListener listener = new SyncCallbackListener(this);

    public ContactsSyncAdapter(Context context) {
        super(context, true);

        this.context = context;

        notificationBuilder = new NotificationCompat.Builder(context);
    }

    @Override
    public final void onPerformSync(Account syncAccount, Bundle extras, String authority,
            ContentProviderClient providerClient, SyncResult syncResult) {
        Account2 account = AccountManager2.getDefaultAccount(context);

        if (account != null) {
            prefs = account.getPreferences(context, Context.MODE_MULTI_PROCESS);

            FacebookService fbService = new FacebookService(context, account, null);

            // The flag is consumed. It is reset to false straight away, so a later sync only shows
            // a notification if the flag is set again.
            syncStartedByUser = prefs.getBoolean("pref_sync_started_by_user", false);
            if (syncStartedByUser) {
                prefs.edit().putBoolean("pref_sync_started_by_user", false).commit();
            }

            List<User> contacts = fbService.getFriends((FriendList) null, true);
            // A friend list must hold at least two users before contacts are synced.
            if (contacts != null && contacts.size() > 1) {
                Log.d("ContactsSyncAdapterService", "Calling contactManager's sync contacts");
                ContactManager.syncContacts(context, account, syncAccount.name, contacts, listener);
            }

            // Status syncing is on when the preference has never been written.
            if (prefs.getBoolean("p_sync_contacts_statuses", true)) {
                long newUpdateTime;

                List<StatusUpdate> statuses = fbService
                        .getStatusUpdates(prefs.getLong("pref_last_update_friends_status", 0));

                // null statuses leave the last update time unchanged
                if (statuses != null) {
                    // The stored time is the moment the fetch returned, not when it started. It
                    // advances even when the list is empty.
                    newUpdateTime = System.currentTimeMillis();
                    prefs.edit().putLong("pref_last_update_friends_status", newUpdateTime).commit();
                    if (!statuses.isEmpty()) {
                        // Add the status messages to the contact database
                        ContactManager.syncStatusUpdates(context, statuses);
                    }
                }
            }

            fbService.clearUserCache();
        }
        // Logged even when no account was found.
        Log.d("ContactsSyncAdapterService", "Sync Finished!");
    }

}
