/*
 * Dispatches Facebook background tasks from an intent whose data URI carries a request code and an
 * account id. The work runs under a static partial wake lock, taken by startWithWakeLock and
 * released in onDestroy. onHandleIntent loads the account from the account database and runs the
 * task matching the code, passing it the whole intent.
 */
package uk.co.senab.blueNotify.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;

import java.sql.SQLException;

import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountDatabase;
import com.handmark.friendcaster.account.AccountDatabase2;

import uk.co.senab.blueNotify.tasks.BaseFacebookTask;
import uk.co.senab.blueNotify.tasks.BirthdayTask;
import uk.co.senab.blueNotify.tasks.MarkReadTask;
import uk.co.senab.blueNotify.tasks.NotificationsTask;
import uk.co.senab.blueNotify.tasks.SyncTask;

public class FacebookNotificationService extends IntentService {

    /**
     * Created lazily and not reference counted, so the single release in onDestroy frees it
     * however many starts acquired it.
     */
    private static volatile PowerManager.WakeLock wakeLock = null;
    public static void startWithWakeLock(Context context, Intent intent) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(
                    Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    FacebookNotificationService.class.getSimpleName());
            wakeLock.setReferenceCounted(false);
        }

        if (!wakeLock.isHeld())
            wakeLock.acquire();
        context.startService(intent);
    };

    public FacebookNotificationService() {
        super("FacebookNotificationService");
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
        Uri data = intent.getData();
        // The request parameter must be present and numeric; a missing data URI or parameter
        // throws here and the intent is not handled.
        int action = Integer.parseInt(data.getQueryParameter("request"));
        String accountId = data.getQueryParameter("accountid");

        Account2 accountStore = null;

        if (accountId != null) {
            accountStore = getAccount(accountId);
        }

        if (accountStore != null) {
            BaseFacebookTask task = null;

            // 2101 maps to notifications, 2556 to mark-read, 5451 to sync and 7856 to birthdays;
            // any other code leaves task null and nothing runs.
            switch (action) {
                case 2101:
                    task = new NotificationsTask(this, accountStore);
                    break;
                case 2556:
                    task = new MarkReadTask(this, accountStore);
                    break;
                case 5451:
                    task = new SyncTask(this, accountStore);
                    break;
                case 7856:
                    task = new BirthdayTask(this, accountStore);
                    break;
            }

            // The task gets the full intent so it can read extras beyond the URI.
            if (task != null)
                task.execute(intent);
        }
    }

    /**
     * Opens the account database, looks up the id and releases the database in every case; a
     * SQLException yields null, so the caller skips the request.
     */
    private Account2 getAccount(String accountId) {
        // Get the account in question
        AccountDatabase db = AccountDatabase2.getDatabase(getApplicationContext());

        Account2 accountStore = null;
        try {
            accountStore = Account2.findById(db, accountId);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        AccountDatabase2.release();

        return accountStore;
    }
}
