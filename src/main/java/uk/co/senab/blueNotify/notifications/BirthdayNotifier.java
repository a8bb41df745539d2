package uk.co.senab.blueNotify.notifications;

import android.content.Context;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

import com.handmark.friendcaster.account.Account2;

import uk.co.senab.blueNotify.DatabaseHelper;
import uk.co.senab.blueNotify.DatabaseHelperManager;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.FbNotification;
import uk.co.senab.blueNotify.model.FriendList;
import uk.co.senab.blueNotify.model.User;
import uk.co.senab.blueNotify.services.FacebookService;

/**
 * Posts birthday alerts from the friend list. BirthdayTask calls it directly with a null result
 * rather than as a request callback.
 */
public final class BirthdayNotifier extends NotificationBase {

    public BirthdayNotifier(Context context, Account2 session) {
		super(context, session);
	}

	/**
     * Posts a birthday notification for every friend whose birthday is today.
     */
    @Override
    public final void a(String result) {
        FacebookService service = new FacebookService(context, session, null);
        List<User> friends = service.getFriends((FriendList) null, false);
        service.clearUserCache();

        // When the friend list is null, nothing is posted and last_bday_update is not written, so
        // the next BirthdayTask run on the same day checks again.
        if (friends != null) {
        	// Determine current day and month.
        	Calendar calendar = Calendar.getInstance();
        	calendar.setTimeInMillis(System.currentTimeMillis());
        	// Calendar.MONTH is zero-based, so adding 1 makes January 1 and March 3. The
        	// comparison below expects birth months numbered the same way.
        	int month = calendar.get(Calendar.MONTH) + 1;
        	int day = calendar.get(Calendar.DAY_OF_MONTH);
        			
        	// Check to see if any of the friends have their birth day today.
        	DatabaseHelper helper = DatabaseHelperManager.getHelper(context, session.getUserId());
        	for (User friend : friends) {
        		int birth_month = friend.getBirthMonth();
        		int birth_day = friend.getBirthDay();
        		if (month == birth_month && day == birth_day) {
        			String id = friend.getId();
        			String text = context.getString(R.string.notification_bday_title).replaceFirst(
        					"%", friend.getName());
        			String link = "http://www.facebook.com/profile.php?id=" + id;
        			// The id is the hash of the friend id as a string, so the same friend always
        			// gets the same id. Type 2 selects the birthday icon in postNotification.
        			FbNotification notification = new FbNotification(
        					Integer.toString(id.hashCode()),
        					null,
        					id,
        					null,
        					text,
        					null,
        					System.currentTimeMillis(),
        					2,
        					link,
        					null,
        					true,
        					null);
        			try {
						FbNotification.save(helper, notification);

						// With pref_alert_one_notif (default true), the grouped notification is
						// posted again after each saved birthday, so several birthdays end up in
						// one entry.
						if (prefs.getBoolean("pref_alert_one_notif",
			    				true))
			    			postGroupedNotifications();
			    		else
			    			postNotification(notification);

					} catch (SQLException e) {
						e.printStackTrace();
					}
        		}
        	} // End for loop to go through all friends
        	DatabaseHelperManager.releaseHelperByName(context, session.getUserId());        	

        	// Remember when the birthday check last ran.
        	long current_millis = System.currentTimeMillis();
        	// This is written only after a non-null friend list has been processed, which stops
        	// BirthdayTask from repeating the check later that day.
        	prefs.edit().putLong("last_bday_update", current_millis).commit();
        } // End from the friends list is null
    }

	@Override
	public void a(IOException e) {
		// IO errors are not logged here.
	}   
}
