/*
 * Marks one notification read through the REST method notifications.markRead, using the id from
 * the intent; MarkReadNotifier receives the reply, broadcasts completion and signals content
 * observers.
 */
package uk.co.senab.blueNotify.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.handmark.friendcaster.account.Account2;

import uk.co.senab.blueNotify.notifications.MarkReadNotifier;

public final class MarkReadTask extends BaseFacebookTask {

	public MarkReadTask(Context context, Account2 session) {
		super(context, session);
	}

	@Override
	public final void execute(Intent intent) {
		String notifId = intent.getStringExtra("extra_notification_read_id");
		// No request is sent when facebook.a() returns false.
		if (!facebook.a())
			return;
		final Bundle params = new Bundle();
		params.putString("method", "notifications.markRead");
		params.putString("notification_ids", notifId);
		requestRest(params, new MarkReadNotifier(context, session));
	}

}
