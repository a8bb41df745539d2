package uk.co.senab.blueNotify.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import java.sql.SQLException;
import java.util.List;

import com.handmark.friendcaster.account.Account2;

import uk.co.senab.blueNotify.AnalyticsTracker;
import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.DatabaseHelper;
import uk.co.senab.blueNotify.DatabaseHelperManager;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.FbNotification;
import uk.co.senab.blueNotify.model.FriendRequest;
import uk.co.senab.blueNotify.notifications.MessagesUpdateCallback;
import uk.co.senab.blueNotify.notifications.NotificationBase;
import uk.co.senab.blueNotify.notifications.NotificationsUpdateCallback;
import uk.co.senab.blueNotify.receivers.ConnectivityBroadcastReceiver;
import uk.co.senab.blueNotify.services.C2DMService;
import uk.co.senab.blueNotify.services.FacebookService;

public final class NotificationsTask extends BaseFacebookTask {

	public NotificationsTask(Context context, Account2 session) {
		super(context, session);
	}
	
	@Override
	public final void execute(Intent intent) {
		// This is stored before any check, so it also records attempts that fail or happen
		// offline.
		AppHelper.putPrefLong(context,
				session, 
				"last_attempted",
				System.currentTimeMillis());
		
		// The toast has to be shown on the main thread. This path returns before the next refresh
		// alarm is scheduled.
		if (!facebook.a()) {
			Runnable run = new Runnable() {
				@Override
				public void run() {
					AnalyticsTracker.logEvent("relogin_error", true, false);
					AppHelper.showToast(context, context.getString(R.string.toast_refresh_notifications_fail_fb), false);
				}
			};
			// Show the failure on the main thread
			Handler handler = new Handler(context.getMainLooper());
			handler.post(run);
			return;
		}
		
		// Check if notifications are enabled.
		boolean notifications = prefs.getBoolean("pref_alert_notifications",
				true);

		// Check to see if the network is up and running
		if (!AppHelper.isNetworkConnected(context)) {
			// Offline runs are marked for retry and also return without scheduling the next alarm.
			ConnectivityBroadcastReceiver.markNotificationsForRetry(prefs);
			return;
		}
		
		// Request the list of notifications through the REST API.
        final Bundle notificationedParam = new Bundle();
        notificationedParam.putString("method", "notifications.getList");
        
		long lastupdate_full = AppHelper.
				getPrefLong(context, session, "last_update_notifications_full");
		long now = System.currentTimeMillis();
		
		boolean isFullRefreshRequested = intent
				.getBooleanExtra("extra_refresh_full", false);
		// A full refresh happens on request, or when the last one is older than 172,680,000 ms (47
		// h 58 min). Its timestamp is saved before the request, so a failed request still counts.
		final boolean full = isFullRefreshRequested
				|| (lastupdate_full + 172680000L) < now;
		
		if (full) {
			notificationedParam.putString("include_read", "1");
			AppHelper.putPrefLong(context,
					session, 
					"last_update_notifications_full",
					now);
        }
		
		requestRest(notificationedParam, new NotificationsUpdateCallback(context, session, full));
		
		// Start a FQL query to determine if user has any unread messages.
		if (prefs.getBoolean("pref_alert_messages", true)) {
			Bundle fqlDefault = new Bundle();
			fqlDefault.putString("q",
					"SELECT updated_time, unread FROM thread WHERE folder_id = 0 AND unread > 0");
			requestGraph("fql", fqlDefault, new MessagesUpdateCallback(context, session));
		}
		
	     // Check if friend requests alerts are enabled in settings.
        boolean friend_request = prefs.getBoolean("pref_alert_friend_requests",
				true);
        
        if (friend_request) {
        	FacebookService service = new FacebookService(context, session, null);
            List<FriendRequest> friendRequests = service.getFriendRequests();
            service.clearUserCache();

        	/*
        	 * If there are unread friend requests, post a notification showing
        	 * the number of unread requests on Facebook.
        	 */
        	int unread = FriendRequest.countUnreadOnBoth(friendRequests);
        	int unreadOnFb = FriendRequest.getNumberOfUnreadOnFb();
        	if (unread > 0) {
        		final int requestCount = unreadOnFb;
        		final List<FriendRequest> friendRequests2 = friendRequests; 
					// An anonymous NotificationBase reuses the posting helpers. It is invoked
					// directly below with a null result.
					NotificationBase singleFriendNotif = new NotificationBase(context,  
							session) {
						@Override
						public void a(String result) {									
							
							DatabaseHelper helper = DatabaseHelperManager.getHelper(context, session.getUserId());
							String text = context.getString(R.string.notif_friend).replaceFirst("%", Integer.toString(requestCount));
							FriendRequest fr = friendRequests2.get(0);
				            long updateTime = fr != null? fr.getLastUpdated() : System.currentTimeMillis();             
				            
							// The fixed id 4537 gives the friend-request summary the same id on
							// every run.
							final FbNotification notif = new FbNotification(
									Integer.toString(4537),
									null,
									null,
									null,
									text,
									null,
									updateTime,
									3,
									null,
									null,
									true,
									null);

							try {
								FbNotification.save(helper, notif);
								
								 // If one notification load all and then post.
				                if (prefs.getBoolean("pref_alert_one_notif",
										true))
				                    postGroupedNotifications();
				                else
				                    postNotification(notif);
							} catch (SQLException e) {
								e.printStackTrace();
							}
							finally {
								// Released by name in finally, so the helper is freed even when
								// the save fails.
								DatabaseHelperManager.releaseHelperByName(context, session.getUserId());
							}
						}
				};
	        	singleFriendNotif.a((String) null);
        	}
        } // End if for friend request is enabled.
        
     // Get refresh type.
		String refreshtype = prefs.getString("pref_refresh_type",
				"polling");
		// Any refresh type other than "polling" uses 1800 s (30 min), and "c2dm" also sends a
		// heartbeat to the push service.
		boolean polling = "polling".equals(refreshtype);
		int interval;
		if (polling) {
			// Get the refresh interval in minutes and convert to seconds.
			interval = Integer.parseInt(prefs.getString(
					"pref_interval", "10")) * 60;
		} else {
			// Otherwise refresh every half hour, and keep the push registration alive.
			interval = 1800;
			if ("c2dm".equals(refreshtype))
				context.startService(new Intent(context, C2DMService.class).putExtra("method", "method_heartbeat"));
		}

		// Schedule the next refresh if notification alerts are enabled.
		if (notifications && interval > 0)
			AppHelper.scheduleSyncAlarm(context,
					2101,
					session.getUserId(),
					AppHelper.nowPlusSeconds(interval));
	}
	
}
