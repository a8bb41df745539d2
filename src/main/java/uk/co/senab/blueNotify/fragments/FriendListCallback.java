package uk.co.senab.blueNotify.fragments;

import java.util.List;

import uk.co.senab.blueNotify.asynctasks.FragmentAsyncTask;

final class FriendListCallback extends
		FragmentAsyncTask<PostToFeedFragment, List> {

	public FriendListCallback(PostToFeedFragment fragment) {
		super(fragment);
	}

	@Override
	protected final void onResult(List result) {
		PostToFeedFragment fragment = getFragment();
		if (fragment != null && fragment.getActivity() != null) {
			fragment.setFriends(result);
		}
	}
}
