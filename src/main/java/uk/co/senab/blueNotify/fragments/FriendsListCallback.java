/*
 * Hands a loaded list of users to a PickFriendsGridFragment through setItems. A null list is
 * passed on as is, and nothing happens once getFragment returns null.
 */
package uk.co.senab.blueNotify.fragments;

import java.util.List;

import uk.co.senab.blueNotify.asynctasks.FragmentAsyncTask;
import uk.co.senab.blueNotify.model.User;

final class FriendsListCallback extends
		FragmentAsyncTask<PickFriendsGridFragment, List<User>> {

	protected final void onResult2(List<User> result) {
		PickFriendsGridFragment fragment = getFragment();
		if (fragment != null)
			fragment.setItems(result);
	}

	public FriendsListCallback(PickFriendsGridFragment fragment) {
		super(fragment);
	}

}
