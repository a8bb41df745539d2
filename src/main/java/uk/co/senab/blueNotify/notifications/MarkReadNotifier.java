package uk.co.senab.blueNotify.notifications;

import android.content.Context;
import android.content.Intent;

import com.handmark.friendcaster.account.Account2;

/**
 * Listener for the markRead REST call. Any response string, including an error body, triggers the
 * broadcast and the data refresh.
 */
public final class MarkReadNotifier extends NotificationBase {

	public MarkReadNotifier(Context context, Account2 session) {
		super(context, session);
	}

	@Override
	public final void a(String response) {
		// Broadcast that a notification has just been marked as read
		context.sendBroadcast(new Intent(
				"uk.co.senab.blueNotify.MARK_READ_FINISHED"));
		// Let observers of the notifications data refresh
		notifyDataChanged();
	}	
}
