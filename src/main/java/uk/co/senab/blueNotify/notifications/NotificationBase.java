package uk.co.senab.blueNotify.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import com.handmark.friendcaster.account.Account2;

import uk.co.senab.blueNotify.DatabaseHelper;
import uk.co.senab.blueNotify.DatabaseHelperManager;
import uk.co.senab.blueNotify.FPlusApplication;
import uk.co.senab.blueNotify.FacebookPermissions;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.FbNotification;
import uk.co.senab.blueNotify.model.ZippedItem;

/**
 * This class is responsible for indicating if a notification is needed. This
 * can either be an alert or a status bar icon.
 * 
 * We also provide a broadcasting Intent for errors. Subclasses are encouraged
 * to use {@link #broadcastError(JSONObject)} when an issue is encountered.
 * 
 */
public abstract class NotificationBase implements AsyncFacebookRunner.RequestListener {
	
	protected Context context;
	protected Account2 session;
	protected SharedPreferences prefs;
	
	public NotificationBase(Context c, Account2 s) {
		this.context = c;
		this.session = s;		
		// Preferences belong to the account and are looked up once, at construction.
		this.prefs = this.session.getPreferences(this.context);
	}
	
	/**
	 * The FileNotFoundException and MalformedURLException handlers are final. Only the IOException
	 * handler can be overridden, as BirthdayNotifier does.
	 */
	@Override
	public final void a(FileNotFoundException e) {
		if (e.getMessage() != null)
			Log.e("Flow", e.getMessage());
		e.printStackTrace();
	}
	
	@Override
	public void a(IOException e) {
		if (e.getMessage() != null)
			Log.e("Flow", e.getMessage());
		e.printStackTrace();
	}

	@Override
	public final void a(MalformedURLException e) {
		if (e.getMessage() != null)
			Log.e("Flow", e.getMessage());
		e.printStackTrace();
	}
	
	private void showPopup() {
        Intent intent = new Intent("uk.co.senab.blueNotify.action.POPUP");
        // FLAG_ACTIVITY_NEW_TASK - For starting a new activity when we aren't
        // already in activity
        // FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS - Keep the popup out of the
        // recent tasks list
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        // If the application has an active popup host, the intent goes to it. Otherwise a new
        // activity is started, which needs FLAG_ACTIVITY_NEW_TASK when the context is not an
        // activity.
        FPlusApplication application = (FPlusApplication) context.getApplicationContext();
        if (application.isPopupHostActive()) {
            application.showPopup(intent);
        } else {
            context.startActivity(intent);

        }
    }
	
	protected final void broadcastError(JSONObject result) {
		int errorCode = -1;
		
		// A null result or a missing error_code leaves -1, which selects the generic error
		// message.
		if (result != null) {
			errorCode = result.optInt("error_code", -1);
		}
		
		// Only error code 190 is reported as needing a login.
		boolean needsToLogin = errorCode == 190;
		String message = needsToLogin ? context
				.getString(R.string.notification_error_login_required_summary)
				: context.getString(R.string.error_get_notifications);
		
		Intent intent = IntentFactory.errorIntent(null, message, needsToLogin);
		LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
	}
	
	/**
	 * Posts a single status bar notification that groups the unread
	 * notifications stored in the database.
	 *
	 */
	protected final void postGroupedNotifications() {
		// Load the settings if we should be alerting the user.
		boolean alertNotifications = prefs.getBoolean(
				"pref_alert_notifications",
				true);

		// The master alert switch and application-wide suppression both return before the database
		// is read.
		if (!alertNotifications || ((FPlusApplication) context.getApplicationContext()).isNotificationsSuppressed()) {
			return;
		}

		// Load notifications
		List<FbNotification> notifications = loadNotifications();

		// Check to verify if there is notifications to post
		if (notifications == null || notifications.isEmpty())
			return;

		// If there is just a single message notification and
		// notify_for_messages is false, set notifications to null. We will
		// otherwise post it. All other notifications are filtered by the
		// user's preferences.
		FbNotification single = notifications.size() == 1 ? notifications.get(0) : null;
		// A lone message notification (type 1) is posted only while notify_for_messages is true,
		// and the flag is reset once it is used. When the flag is false, the list is dropped. The
		// per-type preference filter is not applied in this branch.
		if (single != null && single.type == 1) {
				if (prefs.getBoolean("notify_for_messages",
						false)) {
					prefs.edit()
							.putBoolean("notify_for_messages",
									false).commit(); // Reset
				} else {
					notifications = null; // Prevent future alerts on this
											// message.
				}
		} else {
			// Removing through the iterator keeps the loop valid while filtering by the user's
			// preferences.
			for (Iterator<FbNotification> iterator = notifications.iterator(); iterator.hasNext(); ) {
			    FbNotification item = iterator.next();
			    if (!item.isEnabledByPrefs(prefs)) {
			        iterator.remove();
			    }
			}
		}

		// If there isn't anything to post, go home.
		if (notifications == null || notifications.isEmpty())
			return;

		boolean play_vibrate = prefs.getBoolean("pref_vibrate",
				true);
		boolean play_lights = prefs.getBoolean("pref_led",
				true);
		String play_tone = prefs.getString("pref_ringtone",
				null);
		boolean play_popup = prefs.getBoolean("pref_popup",
				true);
		boolean quiet_hours = prefs.getBoolean(
				"pref_notif_quiet",
				false);

		String title = new StringBuilder(context.getString(R.string.notifications)).append(" (").append(session.getUserName()).append(")").toString();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(R.drawable.notification);
		builder.setContentTitle(title);
		builder.setAutoCancel(true);
		builder.setOnlyAlertOnce(true);
		builder.setNumber(notifications.size());

		// If quiet hours is not enabled
		if (!quiet_hours
				|| (quiet_hours && !isQuietHours())) {

			// A custom ringtone replaces the default sound. With vibrate off and a custom tone, no
			// defaults are set and only the custom sound plays.
			boolean no_tone = true;
			if (play_tone != null) {
				no_tone = false;
				builder.setSound(Uri.parse(play_tone));
			}

			// Vibrate and default tone
			if (play_vibrate && no_tone) {
				builder.setDefaults(Notification.DEFAULT_VIBRATE
						| Notification.DEFAULT_SOUND);
			}

			// Vibrate with the custom tone
			else if (play_vibrate && !no_tone)
				builder.setDefaults(Notification.DEFAULT_VIBRATE);

			// Default tone only
			else if (!play_vibrate && no_tone)
				builder.setDefaults(Notification.DEFAULT_SOUND);
		}

		// Lights are set even during quiet hours; only sound and vibration are held back there.
		if (play_lights) {
			String led_colour = prefs
					.getString(
							"pref_led_colour",
							"green");
			String led_speed = prefs.getString(
					"pref_led_speed",
					"1000:1000");

			// Values are ARGB with full alpha. Any unknown colour name falls back to green.
			int colour; // Color
			if (led_colour.equals("green"))
				colour = 0xFF00FF00;
			else if (led_colour.equals("red"))
				colour = 0xFFFF0000;
			else if (led_colour.equals("blue"))
				colour = 0xFF0000FF;
			else if (led_colour.equals("cyan"))
				colour = 0xFF00FFFF;
			else if (led_colour.equals("yellow"))
				colour = 0xFFFFFF00;
			else
				colour = 0xFF00FF00;

			if (led_speed.equals("default"))
				led_speed = "1000:1000";
			// The speed is "on:off" in milliseconds, e.g. "1000:1000" flashes one second on and
			// one second off. "default" maps to that same pattern.
			String[] flash_pattern = led_speed.split(":");
			int on_ms = Integer.parseInt(flash_pattern[0]);
			int off_ms = Integer.parseInt(flash_pattern[1]);
			builder.setLights(colour,
					on_ms,
					off_ms);
		}

		// With more than one item, each text becomes an inbox line. The ticker takes notif_notifs
		// with its first % replaced by the count, e.g. "3".
		if (notifications.size() > 1) {
			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
			inboxStyle.setBigContentTitle(title);
			for (FbNotification item : notifications) {
				inboxStyle.addLine(item.getText());
			}
			String ticker = context.getString(R.string.notif_notifs).replaceFirst(
					"%", Integer.toString(notifications.size()));
			builder.setTicker(ticker);
			builder.setContentText(ticker);
			builder.setStyle(inboxStyle);
		} else {
			String ticker = notifications.get(0).getText();
			builder.setTicker(ticker);
			builder.setContentText(ticker);
		}

		// The user id hash serves both as the request code and, plus 4542, as the notification id.
		// Each account therefore has one grouped notification, and each post replaces it.
		int hash = session.getUserId().hashCode();
		Intent intent = IntentFactory.notificationsIntent(false, null, null);
		intent = IntentFactory.loginIntent(session.getUserId(), intent);
		PendingIntent contentIntent = PendingIntent.getActivity(
				context,
				hash, intent, 0);
		builder.setContentIntent(contentIntent);

		NotificationManager mgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		mgr.notify(hash + 4542, builder.build());

		notifyDataChanged();

		// Show popup window.
		if (play_popup && session.isPopupEnabled()) {
            showPopup();
        }		
	} // End method postGroupedNotifications.
	
	/**
	 * Posts one notification on its own. Unlike the grouped path, it does not reload the database,
	 * and it checks only this notification against the preferences.
	 */
	protected final void postNotification(FbNotification notification) {
		// Check if notifications are enabled and if they should be shown.
		if (!prefs.getBoolean(
				"pref_alert_notifications",
				true)
				|| !notification.isEnabledByPrefs(prefs)
				|| ((FPlusApplication) context.getApplicationContext()).isNotificationsSuppressed()) {
			return;
		}

		boolean play_vibrate = prefs.getBoolean("pref_vibrate",
				true);
		boolean play_lights = prefs.getBoolean("pref_led",
				true);
		String play_tone = prefs.getString("pref_ringtone",
				null);
		boolean play_popup = prefs.getBoolean("pref_popup",
				true);
		boolean quiet_hours = prefs.getBoolean(
				"pref_notif_quiet",
				false);

		int icon;
		// The type picks the icon. Birthday notifications use type 2 and friend-request summaries
		// type 3. Unknown types get the app icon.
		switch (notification.type) {
		case 1:
			icon = R.drawable.message;
			break;
		case 2:
			icon = R.drawable.bday;
			break;
		case 3:
			icon = R.drawable.friend;
			break;
		case 4:
			icon = R.drawable.group;
			break;
		case 5:
			icon = R.drawable.event;
			break;
		case 0:
			icon = R.drawable.notification;
			break;
		default:
			icon = R.drawable.icon;
		}

		String title = new StringBuilder(context.getString(R.string.notifications)).append(" (").append(session.getUserName()).append(")").toString();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setSmallIcon(icon);
		builder.setContentTitle(title);
		builder.setAutoCancel(true);
		builder.setOnlyAlertOnce(true);

		// If quiet hours is not enabled
		if (!quiet_hours
				|| (quiet_hours && !isQuietHours())) {

			boolean no_tone = true;
			if (play_tone != null) {
				no_tone = false;
				builder.setSound(Uri.parse(play_tone));
			}

			// Vibrate and default tone
			if (play_vibrate && no_tone) {
				builder.setDefaults(Notification.DEFAULT_VIBRATE
						| Notification.DEFAULT_SOUND);
			}

			// Vibrate with the custom tone
			else if (play_vibrate && !no_tone)
				builder.setDefaults(Notification.DEFAULT_VIBRATE);

			// Default tone only
			else if (!play_vibrate && no_tone)
				builder.setDefaults(Notification.DEFAULT_SOUND);
		}

		if (play_lights) {
			String led_colour = prefs
					.getString(
							"pref_led_colour",
							"green");
			String led_speed = prefs.getString(
					"pref_led_speed",
					"1000:1000");

			int colour; // Color
			if (led_colour.equals("green"))
				colour = 0xFF00FF00;
			else if (led_colour.equals("red"))
				colour = 0xFFFF0000;
			else if (led_colour.equals("blue"))
				colour = 0xFF0000FF;
			else if (led_colour.equals("cyan"))
				colour = 0xFF00FFFF;
			else if (led_colour.equals("yellow"))
				colour = 0xFFFFFF00;
			else
				colour = 0xFF00FF00;

			if (led_speed.equals("default"))
				led_speed = "1000:1000";
			String[] flash_pattern = led_speed.split(":");
			int on_ms = Integer.parseInt(flash_pattern[0]);
			int off_ms = Integer.parseInt(flash_pattern[1]);
			builder.setLights(colour,
					on_ms,
					off_ms);
		}

		builder.setTicker(notification.getText());
		builder.setContentText(notification.getText());

		String ref = notification.getNotificationId();
		
		Intent intent = IntentFactory.notifPressIntent(ref, session.getUserId(), true, true);
		// A broadcast rather than an activity intent, with the user id hash as the request code.
		PendingIntent contentIntent = PendingIntent.getBroadcast(
				context,
				session.getUserId().hashCode(), intent, 0);
		builder.setContentIntent(contentIntent);

		NotificationManager mgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The id comes from the notification and the account, unlike the fixed id of the grouped
		// post.
		int id = notification.computeKey(session.getUserId());
		mgr.notify(id, builder.build());

		notifyDataChanged();

		// Show popup window.
		if (play_popup && session.isPopupEnabled()) {
            showPopup();
        }
	}
	
	/**
	 * Loads a list of notifications by fetching unread and unfiltered
	 * notifications
	 * 
	 * @return
	 */
	private List<FbNotification> loadNotifications() {
		// Create database helper for the duration of the operation
		DatabaseHelper helper = DatabaseHelperManager.getHelper(context,
				session.getUserId());

		// Returns null when nothing is stored or when the query fails. The helper is released in
		// finally on every path, including the early return.
		List<FbNotification> notifications = null;
		try {
			notifications = FbNotification.getUnread(helper);
			HashMap<String, ZippedItem> zipMap = ZippedItem.getNotificationMap(helper);

			// Nothing retrieved from DB
			if (notifications == null || notifications.isEmpty())
				return null;

			Iterator<FbNotification> itrNotif = notifications.iterator();
			while (itrNotif.hasNext()) {
				FbNotification notification = itrNotif.next();
				// Drops notifications for which containsTarget finds a match in the zipped-item
				// map.
				if (notification.containsTarget(zipMap)) {
					itrNotif.remove();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		
		finally {
			DatabaseHelperManager.releaseHelper(context, helper);
		}

		return notifications;
	}
	
	/**
	 * Returns whether the current time is within the set quiet hours.
	 * 
	 * @return
	 */
	private boolean isQuietHours() {
		// Hours are 0 to 23 as strings. A non-numeric value makes parseInt throw.
		int quiet_start = Integer.parseInt(prefs.getString(
				"pref_notif_quiet_start",
				"22"));
		int quiet_end = Integer.parseInt(prefs.getString(
				"pref_notif_quiet_end",
				"6"));

		// Get the current time to check the hour of day.
		Calendar now = Calendar.getInstance();
		int hours = now.get(Calendar.HOUR_OF_DAY);

		// If the ending hour of quiet time is before the starting hour
		if (quiet_end < quiet_start) {
			if (hours >= quiet_start) // Currently on start hour
				return true;
			else if (hours < quiet_end) // Currently in between end of end
											// hour.
				return true;
			else
				return false;
		} else {
			if (hours >= quiet_start && hours < quiet_end)
				return true;
			else
				return false;
		}
	} // End of method is_quiet_hours.
	
	protected final void notifyDataChanged() {
		context.getContentResolver().notifyChange(
				FacebookPermissions.NOTIFICATIONS_URI, null);
	}
}
