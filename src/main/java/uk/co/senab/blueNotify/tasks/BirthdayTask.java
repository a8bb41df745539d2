package uk.co.senab.blueNotify.tasks;

import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import com.handmark.friendcaster.account.Account2;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.notifications.BirthdayNotifier;

public final class BirthdayTask extends BaseFacebookTask {

	public BirthdayTask(Context context, Account2 session) {
		super(context, session);
	}

	@Override
	public final void execute(Intent intent) {	
		/*
		 * Schedule the next birthday update at the preferred hour of day
		 */
		int hourOfDay = Integer.parseInt(prefs.getString("pref_birthday_time",
				"10"));
		// The next alarm is scheduled before the check, so an exception in the check does not end
		// the daily chain.
		AppHelper.scheduleSyncAlarm(context, 7856,
				session.getUserId(),
				AppHelper.nextHourCalendar(hourOfDay));
	
		/*
		 * Get the last time a birthday update check was performed and determine
		 * if it was today. If not, kick off a birthday update check.
		 */
		long lastBdayUpdateMillis = prefs.getLong("last_bday_update", 0);
		// A missing value reads as 0, the epoch, which is never today, so the first run always
		// checks.
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		Calendar last = Calendar.getInstance();
		last.setTimeInMillis(lastBdayUpdateMillis);
		// Year, month and day are compared in the local time zone, so any run after midnight
		// counts as a new day.
		boolean isToday = now.get(Calendar.YEAR) == last.get(Calendar.YEAR)
				&& now.get(Calendar.MONTH) == last.get(Calendar.MONTH)
				&& now.get(Calendar.DAY_OF_MONTH) == last
						.get(Calendar.DAY_OF_MONTH);
		if (!isToday)
			new BirthdayNotifier(context, session).a((String) null);
	}
	
}
