/*
 * Passes the loaded friend list to a PostToFeedFragment, but only while that fragment exists and
 * has an activity. The list goes to setFriends unchanged, even when it is null.
 */
package uk.co.senab.blueNotify.fragments;

import java.util.List;

import uk.co.senab.blueNotify.asynctasks.FragmentAsyncTask;
import uk.co.senab.blueNotify.model.IGraphObject;

final class FriendListCallback extends
		FragmentAsyncTask<PostToFeedFragment, List<IGraphObject>> {

	public FriendListCallback(PostToFeedFragment fragment) {
		super(fragment);
	}

	@Override
	protected final void onResult2(List<IGraphObject> result) {
		PostToFeedFragment fragment = getFragment();
		if (fragment != null && fragment.getActivity() != null) {
			fragment.setFriends(result);
		}
	}
}
