/*
 * Fetches the groups on a background thread, with a Boolean that forces a fetch from Facebook. On
 * the UI thread the result replaces GroupListActivity's items and rebuilds the adapter. The task
 * calls setBusy when it starts and again when it finishes.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Context;

import java.util.List;

import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.model.Group;
import uk.co.senab.blueNotify.services.FacebookRequestService;

/**
 * Loads GroupListActivity's list: the user's groups, from Facebook when forced or when none are stored.
 */
final class GroupsLoader extends FPlusAsyncTask {

	final GroupListActivity activity;

	public GroupsLoader(GroupListActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected void onTaskStart() {
		activity.setBusy(false);
	}

	@Override
	protected void onTaskFinish() {
		activity.setBusy(true);
	}

	@Override
	protected List<Group> doInBackground(Object... params) {
		// params[0] must be a Boolean; a missing one or a null throws here.
		boolean force = (Boolean) params[0];

		// Without force the stored groups are read even offline; a forced fetch needs a
		// connection, and the task yields null without one.
		if (!force || checkConnection()) {
			FacebookRequestService service = activity.getRequestService();
			if (service != null) {
				return service.getGroups(force);
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object o) {
		List<Group> result = (List<Group>) o;
		super.onPostExecute(result);
		// A null result or a finishing activity leaves the list unchanged.
		if (result != null && !activity.isFinishing()) {
			activity.items = result;
			activity.setupAdapter();
		}
	}
}
