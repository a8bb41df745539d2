/*
 * Shows the friends of one friend list as a grid of pictures and names and opens a profile on
 * click. loadData asks the request service for the list's friends and hands FriendsGridCallback
 * this fragment. Delivered friends replace items through setFriends, which builds a fresh adapter.
 * setFriendList must be called before loading, since the list is passed to the service as is.
 */
package uk.co.senab.blueNotify.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import java.util.List;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.FriendList;
import uk.co.senab.blueNotify.model.User;
import uk.co.senab.blueNotify.services.FacebookRequestService;

/**
 * A page of the friends screen: the friends of one friend list (all friends for FriendList.allFriends) in a grid;
 * a click opens the friend's profile.
 */
public class FriendsGridFragment extends FPlusGridFragment<User> {

	private FriendList friendList;

	public final void setFriendList(FriendList friendList) {
		this.friendList = friendList;
	}

	final void setFriends(List<User> friends) {
		// A null result, or one arriving after the fragment was detached, leaves the grid as it
		// was.
		if (friends != null && isAdded()) {
			items = friends;
			// A new adapter is made rather than notifying the old one, because items now refers to
			// a different list.
			createAdapter();
		}
	}

	@Override
	protected final void createAdapter() {
		getGridView().setAdapter(new ArrayAdapter<User>(getActivity(), R.layout.friend_grid_item, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled cells are reused; only the picture and name are set again for the new
				// position.
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(R.layout.friend_grid_item, null);
				}
				User user = getItem(position);
				AsyncImageView icon = (AsyncImageView) convertView.findViewById(R.id.icon);
				// Registered with the base fragment, which keeps track of the grid's image views.
				trackImageView(icon);
				icon.setUrl(AppHelper.buildPictureUrl(false, user.getId(), 1));
				((TextView) convertView.findViewById(R.id.friendName)).setText(user.getName());
				return convertView;
			}
		});
	}

	@Override
	public final void loadData(boolean forced) {
		FacebookRequestService service = getService();
		if (service != null) {
			// Nothing happens until the service is available.
			service.loadFriendsOfList(friendList, forced, new FriendsGridCallback(this));
		}
	}

	@Override
	protected final void onItemClick(AdapterView<?> parent, View view, int position) {
		User user = (User) parent.getItemAtPosition(position);
		startActivity(IntentFactory.profileIntent(user.getId(), false));
	}
}
