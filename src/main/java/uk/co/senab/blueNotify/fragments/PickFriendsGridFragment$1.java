/*
 * Click handler for the done button that hands the currently selected friends to
 * PickFriendsGridFragment.deliverPickedFriends.
 */
package uk.co.senab.blueNotify.fragments;

import android.view.View;

final class PickFriendsGridFragment$1 implements View.OnClickListener {

	final PickFriendsGridFragment fragment;

	PickFriendsGridFragment$1(PickFriendsGridFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View paramView) {
		PickFriendsGridFragment.deliverPickedFriends(fragment);
	}
}
