/*
 * Grid fragment for picking several friends. Friends are loaded through loadFriends with a
 * FriendsListCallback, and setItems stores the list and builds the adapter. Tapping a cell toggles
 * that friend in selectedFriends and flips the cell's cover. The done button passes all selections
 * to the listener. selectedFriends is created in onCreateView, so clicks and delivery depend on
 * the view having been created first.
 */
package uk.co.senab.blueNotify.fragments;

import android.os.Bundle;
import android.support.v4.app.SupportActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.List;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.User;

public class PickFriendsGridFragment extends FPlusGridFragment<User> {

	private Button doneButton;
	private LinearLayout footerLayout;
	PickFriendsGridFragment$FPlusPickFriendsListener listener;
	/**
	 * Maps friend id to name. Iteration order decides the order of both delivered strings, and ids
	 * and names stay paired because both come from the same loop.
	 */
	HashMap<String, String> selectedFriends;

	// Passes the selected ids and names to the listener as comma separated lists
	static void deliverPickedFriends(PickFriendsGridFragment fragment) {
		// Nothing is delivered when no friend is selected or no listener is set, so the trim below
		// never works on an empty builder.
		if (!fragment.selectedFriends.isEmpty() && fragment.listener != null) {
			StringBuilder builder = new StringBuilder();
			StringBuilder stringBuilder2 = new StringBuilder();
			for (String key : fragment.selectedFriends.keySet()) {
				builder.append(key).append(",");
				stringBuilder2.append(fragment.selectedFriends.get(key)).append(",");
			}
			// This drops the trailing comma: ids a and b build "a,b," and become "a,b".
			String ids = builder.substring(0, builder.length() - 1);
			String names = stringBuilder2.substring(0, stringBuilder2.length() - 1);
			fragment.listener.onFriendsPicked(ids, names);
		}
	}

	@Override
	public void onAttach(SupportActivity paramActivity) {
		super.onAttach(paramActivity);
		try {
			// The activity becomes the listener if it implements the callback; otherwise the
			// exception is ignored and setListener can supply one.
			listener = ((PickFriendsGridFragment$FPlusPickFriendsListener) paramActivity);
			return;
		} catch (ClassCastException localClassCastException) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
		ViewGroup localViewGroup = (ViewGroup) super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
		selectedFriends = new HashMap<String, String>();
		footerLayout = ((LinearLayout) localViewGroup.findViewById(R.id.footerLayout));
		footerLayout.setVisibility(0);
		doneButton = ((Button) localViewGroup.findViewById(R.id.done_button));
		doneButton.setOnClickListener(new PickFriendsGridFragment$1(this));
		return localViewGroup;
	}

	@Override
	public void onActivityCreated(Bundle paramBundle) {
		super.onActivityCreated(paramBundle);
		doneButton.setVisibility(0);
	}

	@Override
	protected final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt) {
		User localUser = (User) paramAdapterView.getItemAtPosition(paramInt);
		View alphaView = paramView.findViewById(R.id.alpha_cover);
		String friendId = localUser.getId();
		// Tapping a selected friend removes it and shows the cover (0); tapping an unselected one
		// adds it with its name and hides the cover (4).
		if (selectedFriends.containsKey(friendId)) {
			selectedFriends.remove(friendId);
			alphaView.setVisibility(0);
		} else {
			selectedFriends.put(friendId, localUser.getName());
			alphaView.setVisibility(4);
		}
	}

	public final void setListener(PickFriendsGridFragment$FPlusPickFriendsListener paramFPlusPickFriendsListener) {
		listener = paramFPlusPickFriendsListener;
	}

	@Override
	protected final void createAdapter() {
		GridView localGridView = getGridView();
		// The adapter is built only when items exist, the fragment is added and the grid view
		// exists; otherwise nothing happens.
		if ((items != null) && (isAdded()) && (localGridView != null))
			localGridView.setAdapter(new PickFriendsGridFragment$2(this, getActivity(), items));
	}

	final void setItems(List<User> paramList) {
		// A null list or a detached fragment leaves items and the grid unchanged.
		if ((paramList != null) && (isAdded())) {
			items = paramList;
			createAdapter();
		}
	}

	@Override
	public final void loadData(boolean paramBoolean) {
		getService().loadFriends(paramBoolean, new FriendsListCallback(this));
	}
}
