package uk.co.senab.blueNotify.notifications;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.sql.SQLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.handmark.friendcaster.account.Account2;

import uk.co.senab.blueNotify.DatabaseHelper;
import uk.co.senab.blueNotify.DatabaseHelperManager;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.model.FbNotification;

/**
 * Handles the messages reply: sums unread counts over all threads and posts one message
 * notification when a thread is newer than the stored time.
 */
public final class MessagesUpdateCallback extends NotificationBase {

	public MessagesUpdateCallback(Context context, Account2 session) {
		super(context, session);
	}

	@Override
	public void a(IOException e) {

	}

	@Override
	public void a(String response) {
		// A null response sends no broadcast at all.
		if (response != null) {
			final Intent updatedIntent = new Intent("uk.co.senab.blueNotify.APPWIDGET_UPDATE");

			final DatabaseHelper databaseHelper = DatabaseHelperManager.getHelper(context, session.getUserId());
			try {
				boolean popUpAll = prefs.getBoolean("pref_alert_one_notif", true);
				if (prefs.getBoolean("pref_alert_messages", true)) {
					final JSONObject reply = new JSONObject(response);
					final JSONArray data = reply.getJSONArray("data");
					int count = 0;
					int unread = 0;
					long lastUpdate = 0;
					JSONObject newest = null;
					// Unread counts are summed over every thread, so threads with 2 and 3 unread
					// give 5; the thread with the largest updated_time becomes newest.
					for (int i = 0, s = data.length(); i < s; i++) {
						JSONObject obj = data.getJSONObject(i);
						unread += obj.getInt("unread");
						final long updated_time = obj.getLong("updated_time");
						if (updated_time > lastUpdate) {
							lastUpdate = updated_time;
							newest = obj;
						}
					}
					// Both conditions must hold to notify. With empty data, unread stays 0, so
					// this branch never runs while newest is still null.
					if (unread > 0 && lastUpdate > AppHelper.getPrefLong(context, session, "last_update_messages")) { //TODO verify lastUpdate always > 0

						// Only the first "%" in the string is replaced by the count.
						String news = context.getString(R.string.notif_messages)
								.replaceFirst("%", Integer.toString(unread));
						FbNotification fbNotification = new FbNotification(
								Integer.toString(4534),
								null,
								null,
								null,
								news,
								null,
								AppHelper.getUpdatedTime(newest, true),
								1,
								null,
								null,
								true,
								null
								);
						try {
							FbNotification.save(databaseHelper,
									fbNotification);

							prefs.edit().putBoolean("notify_for_messages",true).commit();
							if (popUpAll){
								postGroupedNotifications();
							}
							else {
								postNotification(fbNotification);
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}

					}
					else {
						prefs.edit().putBoolean("notify_for_messages",false).commit();
					}
					// Stored whether or not a notification was posted. Empty data stores 0.
					AppHelper.putPrefLong(context, session, "last_update_messages", lastUpdate);
					count += unread;
					updatedIntent.putExtra("extra_msgs", count);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			DatabaseHelperManager.releaseHelperByName(context, session.getUserId());

			// Still sent when the messages preference is off, but then without extra_msgs.
			context.sendBroadcast(updatedIntent);
		}
	}

}
