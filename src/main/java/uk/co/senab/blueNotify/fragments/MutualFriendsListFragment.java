/*
 * Lists the friends shared with another user. MutualFriendsLoadTask loads them once setQuery has
 * supplied a query, and tapping a row opens that friend's profile.
 */
package uk.co.senab.blueNotify.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.MutualFriend;

public class MutualFriendsListFragment extends FPlusListFragment<MutualFriend> {

	String query;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setHeaderTitle(R.string.mutual_friends);
	}

	public final void setQuery(String query) {
		this.query = query;

		reloadIfEmpty();
	}

	@Override
	protected final void onItemClicked(ListView l, View v, int position) {
		MutualFriend friend = (MutualFriend) l.getItemAtPosition(position);

		// A null item at the tapped position is ignored.
		if (friend != null) {
			startActivity(IntentFactory.profileIntent(friend.getId(), false));
		}
	}

	@Override
	public final void loadData(boolean clearCache) {
		// Without a query, no load is started.
		if (query != null) {
			new MutualFriendsLoadTask(this, getActivity()).execute();
		}
	}

	@Override
	protected final void createAdapter() {
		setAdapter(new MutualFriendsAdapter(this, (byte) 0));
	}
}
