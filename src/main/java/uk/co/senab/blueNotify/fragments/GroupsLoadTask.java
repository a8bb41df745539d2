/*
 * Loads groups into the fragment's items, with refresh turned off between onTaskStart and
 * onTaskFinish.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.Context;

import java.util.List;

import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.services.FacebookRequestService;

final class GroupsLoadTask extends FPlusAsyncTask {

	final GroupsListFragment fragment;

	@Override
	protected void onTaskStart() {
		// Disable refresh while we are loading
		fragment.setRefreshEnabled(false);
	}

	@Override
	protected void onTaskFinish() {
		// Enable refresh again
		fragment.setRefreshEnabled(true);
	}

	public GroupsLoadTask(GroupsListFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	protected List doInBackground(Object... arg0) {
		// The first argument must be a Boolean; it is passed on to getGroups, and when true the
		// request also needs checkConnection() to pass, while false skips the check.
		boolean force = (Boolean) arg0[0];

		if (!force || checkConnection()) {
			FacebookRequestService service = fragment.getService();
			if (service != null) {
				return service.getGroups(force);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object o) {
		List result = (List) o;
		super.onPostExecute(result);
		// A null result, from a failed check or a missing service, leaves the list as it was.
		if (result != null && fragment.isAdded()) {
			fragment.items.clear();
			fragment.items.addAll(result);
			fragment.adapter.notifyDataSetChanged();
		}
	}
}
