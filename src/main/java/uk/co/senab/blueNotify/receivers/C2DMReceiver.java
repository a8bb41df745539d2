/*
 * Handles push-message intents. A RECEIVE intent whose data extra is "reregister" raises a
 * reregister notification. Any other RECEIVE intent sends a sync broadcast for the default
 * account. Every other action is wrapped into an intent for C2DMService and started under a wake
 * lock.
 */
package uk.co.senab.blueNotify.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountManager2;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.GcmHelper;
import uk.co.senab.blueNotify.services.C2DMService;

public class C2DMReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action != null && action.equals("com.google.android.c2dm.intent.RECEIVE")) {
            Bundle bundle = intent.getExtras();
            StringBuilder sb = new StringBuilder();
            sb.append("C2DM Message Received:  ");
            for (String key : bundle.keySet()) {
                sb.append(key).append(":").append(bundle.getString(key)).append("  ");
            }

            // Check intent for a reregister request
            final String data = intent.getStringExtra("data");
            if (data != null && "reregister".equals(data)) {
                GcmHelper.showReregisterNotification(context);
            } else {
                // Push notification message received, so issue a sync
                // request
                final Account2 account = AccountManager2.getDefaultAccount(context);
                // Only the default account is synced, not every account; without one the message
                // is dropped.
                if (account != null) {
                    // The application context is passed because the receiver's context is only
                    // valid during onReceive.
                    AppHelper.sendSyncBroadcast(context.getApplicationContext(), 2101,
                            account.getUserId(), false);
                }
            }
        } else {
            // Any other C2DM intent is handed over to C2DMService
            Intent i = new Intent(context, C2DMService.class);
            // The whole received intent travels as a Parcelable extra, so the service can read its
            // action and extras.
            i.putExtra("original_intent", intent);
            C2DMService.startWithWakeLock(context, i);
        }
    }

}
