/*
 * Saves each user in the fragment's friends list through the service in the background, then
 * clears that list and calls reload() on the fragment if it is still added. Refresh is set enabled
 * at start and finish, and doInBackground returns null in every case.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.Context;

import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.model.User;
import uk.co.senab.blueNotify.services.FacebookRequestService;

final class UserBatchTask extends FPlusAsyncTask {

	final ZippedListFragment fragment;

	@Override
	protected void onTaskStart() {
		fragment.setRefreshEnabled(true);
	}

	@Override
	protected void onTaskFinish() {
		// Enable refresh again
		fragment.setRefreshEnabled(true);
	}

	public UserBatchTask(ZippedListFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		// With a null or empty list, nothing is saved.
		if (fragment.friends != null && !fragment.friends.isEmpty()) {
			FacebookRequestService service = fragment.getService();
			if (service != null) {
				for (User user : fragment.friends) {
					service.saveUser(user);
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		// The list is cleared only after doInBackground has returned, so the save loop does not
		// see it change from here.
		if (fragment.isAdded()) {
			fragment.friends.clear();
			fragment.reload();
		}
	}
}
