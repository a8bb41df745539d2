/*
 * Fetches the friends on a background thread through the activity's FacebookRequestService. Back
 * on the UI thread it stores them as FriendListActivity's users and rebuilds its adapter. The task
 * calls the activity's setBusy when it starts and again when it finishes.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Context;

import java.util.List;

import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.model.User;
import uk.co.senab.blueNotify.services.FacebookRequestService;

/**
 * Loads the friends of the older friends screen and its pickers (cached, else from Facebook) into its grid.
 */
final class FriendsLoader extends FPlusAsyncTask<Boolean, Void, List<User>> {

	final FriendListActivity activity;

	public FriendsLoader(FriendListActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected final void onTaskStart() {
		activity.setBusy(false);
	}

	@Override
	protected final void onTaskFinish() {
		activity.setBusy(true);
	}

	@Override
	protected final List<User> doInBackground(Boolean... params) {
		FacebookRequestService service = activity.getRequestService();
		// Null when the activity has no request service yet; onPostExecute then keeps the users it
		// already had.
		return service != null ? service.getFriends() : null;
	}

	@Override
	protected final void onPostExecute(List<User> friends) {
		super.onPostExecute(friends);
		if (friends != null) {
			activity.users = friends;
			activity.setupAdapter();
		}
	}
}
