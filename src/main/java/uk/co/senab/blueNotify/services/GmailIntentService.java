package uk.co.senab.blueNotify.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;

import com.googlecode.alrovia.GmailException;
import com.googlecode.alrovia.javamail.ImapGmailClient;
import com.googlecode.alrovia.javamail.ImapGmailConnection;

import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountManager2;
import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.receivers.ConnectivityBroadcastReceiver;

/**
 * Handles one account's Gmail check per intent on the worker thread. Start it through
 * startWithWakeLock so a partial wake lock is held until the service is destroyed.
 */
public class GmailIntentService extends IntentService {

	private static volatile PowerManager.WakeLock wakeLock = null;

	public static void startWithWakeLock(Context context, Intent intent) {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context.getApplicationContext()
					.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"GmailIntentService");
			// The lock is not reference counted, so a single release in onDestroy frees it however
			// many starts acquired it.
			wakeLock.setReferenceCounted(false);
		}

		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
		context.startService(intent);
	}

	public GmailIntentService() {
		super("GmailIntentService");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (wakeLock != null) {
			if (wakeLock.isHeld())
				wakeLock.release();
			// Cleared so the next startWithWakeLock creates a new lock instead of reusing a
			// released one.
			wakeLock = null;
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// With no account id, or an id that matches no account, the intent is dropped without
		// marking a retry.
		String accountId = intent
				.getStringExtra("com.handmark.friendcaster.core.accounts.ACCOUNT_ID");

		if (accountId != null) {
			Account2 account = AccountManager2.getAccountById(getApplicationContext(), accountId);
			if (account != null) {
				final SharedPreferences globalPreferences = account
						.getPreferences(getApplicationContext());

				if (AppHelper.isNetworkConnected(getApplicationContext())) {
					String email = globalPreferences.getString(
							"pref_gmail_account", null);
					String password = globalPreferences.getString(
							"pref_gmail_account_pwd", null);
					boolean trash = globalPreferences.getBoolean(
							"pref_gmail_trash", false);
					boolean archive = globalPreferences.getBoolean(
							"pref_gmail_archive", false);

					// If either credential is missing, nothing is searched and no retry is marked.
					if (email != null && password != null) {
						final ImapGmailConnection gmailConnection = new ImapGmailConnection();
						gmailConnection.setLoginCredentials(
								email, password.toCharArray());

						try {
							final ImapGmailClient gmailClient = new ImapGmailClient();
							gmailClient.setConnection(gmailConnection);

							int[] msgIds = gmailClient
									.a("is:unread (from:facebookmail OR from:facebook)");

							// The sync broadcast is sent only when at least one matching message
							// was found.
							if (msgIds != null && msgIds.length > 0) {
								AppHelper.sendSyncBroadcast(getApplicationContext(),
										2101, account.getUserId(), false);

								// Trash wins when both trash and archive are enabled.
								if (trash) {
									gmailClient.a(msgIds);
								} else if (archive) {
									gmailClient.b(msgIds);
								} else {
									for (int id : msgIds) {
										gmailClient.a(id);
									}
								}
							}
						} catch (GmailException e) {
							AppHelper.logExceptionToFile(getApplicationContext(), e);
							e.printStackTrace();
						} finally {
							// In finally so it runs after both a normal finish and a
							// GmailException.
							gmailConnection.b();
						}
					}
				} else {
					// Mark that we needed to refresh gmail connection
					ConnectivityBroadcastReceiver
							.markGmailForRetry(globalPreferences);
				}
			}
		}
	}

}
