/*
 * On API level 5 and later, requests a sync once the last one is older than the preferred interval
 * in hours, records that time, and schedules the next alarm one interval after the last sync.
 */
package uk.co.senab.blueNotify.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

import com.handmark.friendcaster.account.Account2;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.platform.SDK5;

public final class SyncTask extends BaseFacebookTask {
	
	public SyncTask(Context context, Account2 session) {	
		super(context, session);
	}

	@Override
	public final void execute(Intent intent) {
		// Only have SDK5 Sync in Android 2.0 (SDK 5) onwards
		if (Build.VERSION.SDK_INT >= 5) {
			int interval = 24;
			// A preference that does not parse as an integer leaves the interval at its default of
			// 24 hours.
			try {
				interval = Integer.parseInt(prefs.getString(
						"pref_sync_interval",
						"24"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			long lastSync = prefs.getLong("pref_last_sync", 0);
			Calendar c = Calendar.getInstance();
			// For example, 24 hours gives 86,400,000 ms; the long literal keeps the product from
			// overflowing int for large intervals.
			if (AppHelper.isExpired(lastSync, interval * 3600000L)) {
				// Give Sync process a chance to run
				SDK5.requestSync(context);
				prefs.edit()
						.putLong("pref_last_sync",
								System.currentTimeMillis()).commit();
				c.setTimeInMillis(System.currentTimeMillis());
			} else {
				c.setTimeInMillis(lastSync);
			}
			// Schedule next sync one interval after last sync
			c.add(Calendar.HOUR_OF_DAY, interval);
			AppHelper.scheduleSyncAlarm(context, 5451,
					session.getUserId(),
					c);
		}
	}
}
