package uk.co.senab.blueNotify.fragments;

import java.util.List;

import uk.co.senab.blueNotify.asynctasks.FragmentAsyncTask;

final class FriendsListCallback extends
		FragmentAsyncTask<PickFriendsGridFragment, List> {

	protected final void onResult(List result) {
		PickFriendsGridFragment fragment = getFragment();
		if (fragment != null)
			fragment.setItems(result);
	}

	public FriendsListCallback(PickFriendsGridFragment fragment) {
		super(fragment);
	}

}
