/*
 * Delivers the friend list to FriendsGridFragment.setFriends and enables refresh; on cancellation
 * the base cleanup runs first and refresh is then disabled.
 */
package uk.co.senab.blueNotify.fragments;

import java.util.List;

import uk.co.senab.blueNotify.asynctasks.FragmentAsyncTask;
import uk.co.senab.blueNotify.model.User;

final class FriendsGridCallback extends FragmentAsyncTask {

	public FriendsGridCallback(FriendsGridFragment fragment) {
		super(fragment);
	}

	@Override
	protected void onResult2(Object result2) {
		List<User> lData = ((List<User>) result2);

		// The fragment is skipped when getFragment() returns null; a null list is still passed on
		// to setFriends.
		FriendsGridFragment fragment = (FriendsGridFragment) getFragment();
		if (fragment != null) {
			fragment.setFriends(lData);
			fragment.setRefreshEnabled(true);
		}
	}

	@Override
	protected void onCancelCleanup() {
		super.onCancelCleanup();

		FriendsGridFragment fragment = (FriendsGridFragment) getFragment();
		if (fragment != null) {
			fragment.setRefreshEnabled(false);
		}
	}
}
