/*
 * Handles a press on one or more notifications. The data URI carries a comma-separated list of
 * notification ids and an account id. For each id, handleNotification loads the stored
 * notification, cancels its system notification, marks it read in the database and, if launching
 * is on, starts an activity chosen by per-type preferences wrapped in a login intent. onReceive
 * then cancels the combined notification when that mode is on, and broadcasts either a sync
 * request listing the valid ids or a mark-read-finished broadcast. The prefs and nm fields are
 * assigned in onReceive and read by handleNotification, so that method only works after that
 * assignment.
 */
package uk.co.senab.blueNotify.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountManager2;

import java.sql.SQLException;
import java.util.HashSet;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.DatabaseHelper;
import uk.co.senab.blueNotify.DatabaseHelperManager;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.KeyguardHelper;
import uk.co.senab.blueNotify.model.FbNotification;
import uk.co.senab.blueNotify.model.FriendRequest;
import uk.co.senab.blueNotify.model.User;

public class NotificationPressReceiver extends BroadcastReceiver {
    SharedPreferences prefs;
    NotificationManager nm;

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();

        String notificationId = data.getQueryParameter("id");
        String accountId = data.getQueryParameter("accountid");
        // An unknown account id produces no work at all: no cancel and no finished broadcast.
        Account2 account = AccountManager2.getAccountById(context, accountId);

        if (account != null) {
            prefs = account.getPreferences(context);
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // When pref_alert_one_notif is on (the default), type-0 items aren't cancelled one by
            // one; a single per-account id is cancelled after the loop instead.
            final boolean userNotification = prefs.getBoolean("pref_alert_one_notif", true);
            // Launching defaults to on; a sender must put false in this extra to mark items read
            // without opening anything.
            final boolean launchFromIntent = intent.getBooleanExtra("extra_notification_read_id_launch", true);
            final boolean markReadEnabled = prefs.getBoolean("pref_markread", true);
            final boolean isFromPopupOrNotification = intent.getBooleanExtra("extra_from_popup_or_notification", false);

            if (notificationId != null) {

                String[] notificationIds;
                // A single id becomes a one-element array so both forms share the loop. Example:
                // "12,15" gives ["12","15"]. A trailing comma adds no empty id, since split drops
                // trailing empty strings.
                if (AppHelper.containsIgnoreCase(notificationId, ","))
                    notificationIds = notificationId.split(",");
                else
                    notificationIds = new String[] { notificationId };

                // One helper serves every id in the list and is released by user id after the
                // loop.
                DatabaseHelper helper = DatabaseHelperManager.getHelper(context, account.getUserId());
                // Because this is a set, an id listed twice is reported once, but its iteration
                // order is unspecified, so the joined list may come out reordered.
                HashSet<String> validNotificationIds = new HashSet<String>();
                for (String id : notificationIds) {
                    final boolean success = handleNotification(id, helper, context, account, markReadEnabled,
                            userNotification, launchFromIntent, isFromPopupOrNotification);
                    if (success) {
                        validNotificationIds.add(id);
                    }
                }
                DatabaseHelperManager.releaseHelperByName(context, account.getUserId());

                if (userNotification) {
                    // The combined notification's id is the user id's hashCode plus a fixed
                    // offset; cancel only removes a notification posted under that same id.
                    nm.cancel(account.getUserId().hashCode() + 4542);
                }

                // Valid ids are the unread type-0 items found while pref_markread is on.
                if (validNotificationIds.size() > 0) {
                    StringBuilder allNotificationsBuilder = new StringBuilder();
                    for (String id : validNotificationIds) {
                        allNotificationsBuilder.append(id);
                        allNotificationsBuilder.append(",");
                    }
                    // Drops the trailing comma: ids 12 and 15 give "12,15," and then "12,15". The
                    // set is non-empty here, so the builder holds at least two characters.
                    String allNotifications = allNotificationsBuilder.substring(0, allNotificationsBuilder.length() - 1);

                    // The joined ids ride on the sync intent AppHelper builds for this user.
                    final Intent xSyncIntent = AppHelper.createSyncIntent(2556, account.getUserId());
                    xSyncIntent.putExtra("extra_notification_read_id", allNotifications);
                    context.sendBroadcast(xSyncIntent);
                } else {
                    // With no valid ids, the finished broadcast goes out at once.
                    context.sendBroadcast(new Intent("uk.co.senab.blueNotify.MARK_READ_FINISHED"));
                }
            }
        }
    }

    /**
     * Returns true only for an unread type-0 notification while pref_markread is on. A missing id
     * or a lookup error returns false before anything else, including the launch. Already-read
     * notifications skip cancel and mark-read but can still launch.
     */
    private boolean handleNotification(String id, DatabaseHelper helper, Context context, Account2 account,
            final boolean markReadEnabled, final boolean userNotification, final boolean launchFromIntent,
            final boolean isFromPopupOrNotification) {
        boolean validNotification = false;

        FbNotification notification;
        try {
            notification = FbNotification.findById(helper, id);
            if (notification == null)
                return validNotification;
        } catch (SQLException e) {
            e.printStackTrace();
            return validNotification;
        }

        // Determine if we need to do any MarkRead work
        if (notification.isUnread()) {
            // Dismiss the correct notification
            switch (notification.type) {
            case 0: // Notifications
                if (markReadEnabled)
                    validNotification = true;

                // Without the combined user notification, cancel this one directly
                if (!userNotification)
                    nm.cancel(notification.computeKey(account.getUserId()));
                break;
            // Every non-zero type is cancelled by its own key at once, whatever the
            // combined-notification mode.
            default:
                nm.cancel(notification.computeKey(account.getUserId()));
                break;
            }

            try {
                // Save errors are only printed; by then the cancel has happened, and the launch
                // below still runs.
                notification.markRead();
                FbNotification.save(helper, notification);

                if (notification.type == 3) {
                    FriendRequest.clearUnreadOnFc(helper);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (launchFromIntent) {
            // Determine logged in user's ID
            String loggedInUserId = null;
            try {
                // A missing profile row or a database error leaves the id null, and that null is
                // what getTargetIntent receives.
                User loggedInUser = User.getMe(helper);
                loggedInUserId = loggedInUser != null ? loggedInUser.getId() : null;
            } catch (SQLException e) {
                e.printStackTrace();
            }
            AppHelper.isPackageInstalled(context, "com.facebook.katana");

            Intent returnIntent;
            // Create the correct intent
            if (notification.type == 2) {
                // Determine our Birthday launching behaviour
                String birthdayAppPreference = prefs.getString("pref_launch_bday", "app");
                // Each type reads its own preference: "web" picks the mobile intent, "zero" the
                // zero-rated one, and anything else, including the default "app", the target
                // intent.
                if (birthdayAppPreference.equals("web")) {
                    returnIntent = notification.getMobileIntent();
                } else if (birthdayAppPreference.equals("zero")) {
                    returnIntent = notification.getZeroRatedIntent();
                } else {
                    returnIntent = notification.getTargetIntent(loggedInUserId);
                }
            } // Message
            else if (notification.type == 1) {
                // Determine our InboxMessage launching behaviour
                String inboxMsgNotificationType = prefs.getString("pref_launch_inbox_msg", "app");
                if (inboxMsgNotificationType.equals("web")) {
                    returnIntent = notification.getMobileIntent();
                } else if (inboxMsgNotificationType.equals("zero")) {
                    returnIntent = notification.getZeroRatedIntent();
                } else if (inboxMsgNotificationType.equals("messenger")) {
                    // The "messenger" choice exists only for type 1; it opens a fixed threads URI
                    // and sets the keyguard release flag.
                    returnIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb-messenger://threads"));
                    returnIntent.putExtra("extra_release_keyguard_lock", true);
                } else {
                    returnIntent = notification.getTargetIntent(loggedInUserId);
                }
            } // Other
            else {
                // Determine our Other launching behaviour
                String notifAppPreference = prefs.getString("pref_launch_notif", "app");
                if (notifAppPreference.equals("web")) {
                    returnIntent = notification.getMobileIntent();
                } else if (notifAppPreference.equals("zero")) {
                    returnIntent = notification.getZeroRatedIntent();
                } else {
                    returnIntent = notification.getTargetIntent(loggedInUserId);
                    // Only the app choice for non-message, non-birthday types adds
                    // extra_load_via_graph.
                    returnIntent.putExtra("extra_load_via_graph", true);
                }
            }

            try { // Try and start the intent
                // The keyguard is re-enabled when there is no target intent or when the target
                // sets extra_release_keyguard_lock.
                if (returnIntent != null && returnIntent.getBooleanExtra("extra_release_keyguard_lock", false)) {
                    KeyguardHelper.reenableKeyguard();
                } else if (returnIntent == null) {
                    KeyguardHelper.reenableKeyguard();
                }
                // The target, which may be null, is wrapped in a login intent. NEW_TASK is needed
                // because a receiver's context has no activity task. Any RuntimeException from the
                // start is only printed.
                Intent loginIntent = IntentFactory.loginIntent(account.getUserId(), returnIntent);
                loginIntent.putExtra("extra_from_popup_or_notification", isFromPopupOrNotification);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(loginIntent);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return validNotification;
    }
}
