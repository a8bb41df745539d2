/*
 * Handles the result of a notifications fetch for one account. a(String) parses the JSON, syncs
 * the notifications into that account's database, refreshes matching stored items, raises alerts
 * for new unread ones and broadcasts UPDATE_FINISHED with a count. a(IOException), empty replies
 * and JSON errors go to showPopup, which schedules a retry. A retry counter in prefs links these
 * paths: a parsed notifications array resets it to 0 and each failure raises it up to the limit.
 * The last_update_notifications pref marks which notification times count as new on the next run.
 */
package uk.co.senab.blueNotify.notifications;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.handmark.friendcaster.account.Account2;

import uk.co.senab.blueNotify.DatabaseHelper;
import uk.co.senab.blueNotify.DatabaseHelperManager;
import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.model.FbNotification;
import uk.co.senab.blueNotify.model.ZippedItem;

public final class NotificationsUpdateCallback extends NotificationBase {


	/**
	 * Passed straight to FbNotification.syncAll to choose how server notifications are merged with
	 * stored ones.
	 */
	boolean replaceExisting;

	public NotificationsUpdateCallback(Context context, Account2 session, boolean replaceExisting) {
		super(context, session);
		this.replaceExisting = replaceExisting;
	}

	@Override
	public void a(IOException e) {
		Log.d("Flow", "Received a IOException, probably due to a network timeout. Retrying in 5 seconds.");
		e.printStackTrace();
		showPopup();		
	}

	@Override
	public void a(String response) {
		// Captured before parsing, so the time saved at the end is when this run began.
		final long now = System.currentTimeMillis();
		// A null or empty reply counts as a failure: it schedules a retry and sends no
		// UPDATE_FINISHED broadcast.
		if (response == null || response.length() == 0) {
			showPopup();
			return;
		}
		final Intent updatedIntent = new Intent("uk.co.senab.blueNotify.UPDATE_FINISHED");
		try {
			final JSONObject jsonstream = new JSONObject(response);

			// Returning here skips the broadcast at the end, though the finally block still
			// releases the helper.
			if (jsonstream.has("error") || jsonstream.has("error_code")) {
				broadcastError(jsonstream);
				return;
			} else {					
				final DatabaseHelper databaseHelper = DatabaseHelperManager.getHelper(context, session.getUserId());
				final JSONArray data = jsonstream
						.getJSONArray("notifications");
				// Reaching here means a notifications array was parsed, so the retry counter
				// starts over.
				saveRetryCount(0);				

				int newNotificationsCount = 0;	
				if (data != null && data.length() > 0) {
					JSONObject jsonObject;
					final int datalenght = data.length();
					String title, body, type;

					ArrayList<FbNotification> serverNotifications = new ArrayList<FbNotification>();
					for (int i = 0; i < datalenght; i++) {
						jsonObject = data.getJSONObject(i);

						title = jsonObject.getString("title_text");
						// Entries with an empty title are dropped, while a missing required key
						// throws JSONException and sends the whole run down the retry path.
						if (title == null || title.length() <= 0)
							continue;
						final long updatedTime = AppHelper.getUpdatedTime(jsonObject,true);
						final String id = jsonObject.getString("notification_id");
						final String link = jsonObject.getString("href");
						final String objectId = jsonObject.optString("object_id");
						final String recipient = jsonObject.getString("recipient_id");
						final String sender = jsonObject.optString("sender_id",null);
						final boolean unread = jsonObject.getInt("is_unread") != 0;
						type = jsonObject.getString("object_type");
						body = jsonObject.getString("body_text");
						final String application = jsonObject.optString("app_id",null);
						if (body.length() == 0)
							body = null;
						// The literal text "null" is stored as no type.
						if (type.equals("null"))
							type = null;
						FbNotification notification = new FbNotification(
								id, objectId, recipient, sender, title,body, updatedTime, 0,link, type, unread,application);
						serverNotifications.add(notification);
					}

					// Read before this run's time is saved, so it still holds the previous run's
					// start; only notifications newer than it alert.
					final Long lastUpdated = AppHelper.getPrefLong(context, session,
							"last_update_notifications");

					final boolean popUpAll = prefs.getBoolean("pref_alert_one_notif", true);

					boolean didPopUp = false;
					// Sync and map failures are only logged, and processing goes on with the
					// parsed list.
					try {
						FbNotification.syncAll(databaseHelper,
								serverNotifications, replaceExisting);
					} catch (SQLException e) {
						e.printStackTrace();
					}

					HashMap<String, ZippedItem> itemsByContent = null;
					try {
						itemsByContent = ZippedItem.getNotificationMap(databaseHelper);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}

					FbNotification thisOne;						
					boolean isNewPost;
					for (Iterator<FbNotification> iterator=serverNotifications.iterator(); iterator.hasNext();) {
						thisOne = iterator.next();
						if (thisOne.isUnread()) {															
							// A notification whose target is already a stored item updates that
							// item's name, body and sender, and is not counted as new.
							isNewPost = thisOne.containsTarget(itemsByContent);
							if (isNewPost) {
								ZippedItem item = itemsByContent.get(thisOne.getTargetId());
								item.setName(thisOne.getText());
								item.setBody(thisOne.getBody());
								item.setNotificationSenderId(thisOne.getSender());

								try {
									ZippedItem.update(databaseHelper, item);
								} catch (SQLException e) {
									e.printStackTrace();
								}										
							} else {
								// Event or group notifications without an id are skipped entirely,
								// neither counted nor alerted, when the matching invite pref is
								// off.
								if (((thisOne.isEventWithoutId() && !prefs.getBoolean("pref_event_invites", true))
										||
										(thisOne.isGroupWithoutId() && !prefs.getBoolean("pref_group_invites", true))
										)) {
									continue;
								}
								newNotificationsCount++;
								// Example: with the last update at 1000, a notification at 1500
								// alerts. With pref_alert_one_notif on (the default) it only sets
								// didPopUp, so all such notifications share one grouped alert
								// after the loop; otherwise each is posted on its own.
								if (thisOne.getTime() > lastUpdated){
									if (popUpAll) {
										didPopUp = true;
									}
									else {
										postNotification(thisOne);
									}
								}
							}
						}
					}
					if (didPopUp) {
							postGroupedNotifications();
					}
				}

				// Saved even when the array is empty, so the next run compares against this run's
				// start.
				AppHelper.putPrefLong(context, session,
						"last_update_notifications",
						now);

				updatedIntent.putExtra("extra_notif",
						newNotificationsCount);

			}
		} catch (JSONException e1) {
			// Malformed JSON goes to the retry path, but the broadcast below is still sent,
			// without extra_notif.
			showPopup();
		} finally {
			DatabaseHelperManager.releaseHelperByName(context, session.getUserId());
		}

		context.sendBroadcast(updatedIntent);
	}

	// Schedules another attempt in 5 seconds until the retry limit is reached
	private void showPopup(){
		int numberRetries = prefs.getInt("number_retries", 0);
		// Example: a stored count of 2 becomes 3 and schedules alarm 2101, while a stored count of
		// 3 fails the test and resets to 0 without scheduling.
		if (numberRetries+1 <= 3) {
			saveRetryCount(numberRetries+1);
			AppHelper.scheduleSyncAlarm(context, 2101, session
					.getUserId(), AppHelper.nowPlusSeconds(5));
		}
		else {
			saveRetryCount(0);
		}

	}

	private void saveRetryCount(int retries) {
		// commit writes synchronously, so the count is stored before a scheduled retry reads it.
		prefs.edit().putInt("number_retries", retries).commit();
	}
}
