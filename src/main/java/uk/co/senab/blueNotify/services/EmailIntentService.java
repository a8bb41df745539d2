/*
 * Scans an external mail provider's inbox for messages whose sender mentions facebook, deletes
 * each match through its delete URI, then requests one sync for the account in the intent.
 * startWithWakeLock holds a static partial wake lock until onDestroy releases it once the queued
 * work is done.
 */
package uk.co.senab.blueNotify.services;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.PowerManager;

import java.util.regex.Pattern;

import uk.co.senab.blueNotify.AppHelper;

public class EmailIntentService extends IntentService {

    /**
     * Created lazily and not reference counted, so a single release in onDestroy frees it.
     */
    private static volatile PowerManager.WakeLock wakeLock = null;
    public static void startWithWakeLock(Context context, Intent intent) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(
                    Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, EmailIntentService.class.getSimpleName());
            wakeLock.setReferenceCounted(false);
        }

        if (!wakeLock.isHeld())
            wakeLock.acquire();
        context.startService(intent);
    };

    public EmailIntentService() {
        super("EmailIntentService");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wakeLock != null) {
            if (wakeLock.isHeld())
                wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        ContentResolver resolver = getContentResolver();

        Cursor c = null;
        try {
            // A null cursor or one with no rows leaves c null, so the scan below is skipped; an
            // exception from the query is logged to a file and also skips it.
            c = resolver.query(Uri.parse("content://com.fsck.k9.messageprovider/inbox_messages/"), s_columns, null,
                    null, null);
            if (c != null) {
                if (!c.moveToFirst()) {
                    // Couldn't move to first, so nothing here...
                    c.close();
                    c = null;
                }
            }
        } catch (Exception e) {
            AppHelper.logExceptionToFile(getApplicationContext(), e);
            e.printStackTrace();
        }

        if (c != null) {
            // matches() must cover the whole string, so the surrounding .* let facebook appear
            // anywhere; with case ignored, a sender such as "FACEBOOK alerts" matches.
            Pattern pattern = Pattern.compile(".*facebook.*", Pattern.CASE_INSENSITIVE);

            boolean needToSync = false;

            // The cursor is already on the first row
            do {
                // An error on one row, such as a null sender or a missing delUri column, is
                // printed and the loop goes on to the next row.
                try {
                    String sender = null;
                    // Prefers senderAddress and falls back to sender when the provider lacks it;
                    // getColumnIndexOrThrow throws if neither exists.
                    int senderIdx = c.getColumnIndex("senderAddress");
                    if (senderIdx != -1) {
                        sender = c.getString(senderIdx);
                    } else {
                        sender = c.getString(c.getColumnIndexOrThrow("sender"));
                    }

                    if (pattern.matcher(sender).matches()) {
                        needToSync = true;

                        String delUri = c.getString(c.getColumnIndexOrThrow("delUri"));
                        resolver.delete(Uri.parse(delUri), null, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } while (c.moveToNext());

            c.close();

            // Only one broadcast is sent however many messages matched; 2101 is the same code
            // FacebookNotificationService maps to NotificationsTask.
            if (needToSync) {
                String accountId = intent.getStringExtra("com.handmark.friendcaster.core.accounts.ACCOUNT_ID");
                AppHelper.sendSyncBroadcast(getApplicationContext(), 2101, accountId, false);
            }
        }
    }

    /**
     * Both sender columns are requested so the loop can use whichever one the provider supplies.
     */
    private static String[] s_columns = new String[] {
            "_id",
            "sender", "senderAddress", "delUri"
    };
}
