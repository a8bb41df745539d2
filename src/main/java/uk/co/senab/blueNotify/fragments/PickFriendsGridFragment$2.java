/*
 * Grid adapter for the friend picker. Each cell shows a friend's picture and name. Its alpha cover
 * is visible (0) for unselected friends and invisible (4) for friends in the fragment's
 * selectedFriends map, which matches the toggling in onItemClick.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import java.util.List;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.User;

final class PickFriendsGridFragment$2 extends ArrayAdapter<User> {

	private LayoutInflater inflater;
	final PickFriendsGridFragment fragment;

	PickFriendsGridFragment$2(PickFriendsGridFragment fragment, Context paramContext,
			List<User> paramArrayOfUser) {
		super(paramContext, R.layout.friend_grid_item, paramArrayOfUser);
		this.fragment = fragment;
		// The inflater is taken from the fragment's activity, so the fragment must be attached
		// when this adapter is built; createAdapter checks isAdded before constructing it.
		inflater = (LayoutInflater) fragment.getActivity().getSystemService("layout_inflater");
	}

	@Override
	public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		if (paramView == null) {
			paramView = inflater.inflate(R.layout.friend_grid_item, null);
		}
		User localUser = (User) getItem(paramInt);
		AsyncImageView icon = (AsyncImageView) paramView.findViewById(R.id.icon);
		fragment.trackImageView(icon);
		// A null item still has its icon tracked, but the cell's picture, name and cover are left
		// unchanged.
		if (localUser != null) {
			icon.setUrl(AppHelper.buildPictureUrl(false, localUser.getId(), 1));
			((TextView) paramView.findViewById(R.id.friendName)).setText(localUser.getName());
			View localView = paramView.findViewById(R.id.alpha_cover);
			if (fragment.selectedFriends.containsKey(localUser.getId()))
				localView.setVisibility(4);
			else
				localView.setVisibility(0);
		}
		return paramView;
	}
}
