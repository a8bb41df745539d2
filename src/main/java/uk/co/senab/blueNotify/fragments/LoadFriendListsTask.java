/*
 * Fetches friend lists in the background, with a progress message, for a PostToFeedFragment. A
 * non-empty result is stored on the fragment and reported through onFriendlistsLoaded, using the
 * refreshed flag given at construction. A null or empty result shows an error toast instead. The
 * loading flag is set false on start and true on finish.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.Context;

import java.util.List;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.services.FacebookRequestService;

final class LoadFriendListsTask extends
		FPlusAsyncTask<Void, Void, List> {

	final PostToFeedFragment fragment;
	private boolean refreshed;

	public LoadFriendListsTask(PostToFeedFragment fragment, Context context,
			boolean refreshed) {
		super(context, true, fragment.getString(R.string.getting_friendlist));
		this.fragment = fragment;
		this.refreshed = refreshed;
	}

	protected final void onTaskStart() {
		fragment.setLoading(false);
	}

	protected final void onTaskFinish() {
		fragment.setLoading(true);
	}

	@Override
	protected final List doInBackground(Void... params) {
		// A failed connection check or a missing service both give null, which leads to the error
		// toast.
		if (checkConnection()) {
			FacebookRequestService service = this.fragment.getService();
			if (service != null)
				return service.getFriendLists(false);
		}
		return null;
	}

	@Override
	protected final void onPostExecute(List friendLists) {
		super.onPostExecute(friendLists);

		if (friendLists != null && !friendLists.isEmpty()) {
			fragment.friendLists = friendLists;
			fragment.onFriendlistsLoaded(refreshed);
		} else {
			AppHelper.showToast(fragment.getActivity(),
					fragment.getString(R.string.toast_err_no_friendlists), false);
		}
	}

}
