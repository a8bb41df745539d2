/*
 * Relays a broadcast to FacebookNotificationService under a wake lock. It rebuilds the data URI
 * under a fixed scheme and host while keeping the incoming query, copies all extras, and limits
 * the intent to this package.
 */
package uk.co.senab.blueNotify.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import uk.co.senab.blueNotify.services.FacebookNotificationService;

/**
 * Starts up a wakeful service
 */
public class WakefulServiceStarter extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final Uri data = Uri.parse("fplus://service?" + intent.getData().getQuery());
        final Intent serviceIntent = new Intent(Intent.ACTION_SYNC, data);
        serviceIntent.putExtras(intent);
        serviceIntent.setPackage(context.getPackageName());
        FacebookNotificationService.startWithWakeLock(context, serviceIntent);
    }
}
