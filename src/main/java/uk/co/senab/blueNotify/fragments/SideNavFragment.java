/*
 * Shows a single-choice side navigation list of HomeIcon entries loaded from the active account's
 * database, followed by two extra entries of type 900 and 901. The list is restored from saved
 * state when present. Clicks record the scroll position in static fields; selectIcon later checks
 * the matching entry and restores that position. Selections requested before the view exists are
 * held and applied in onStart.
 */
package uk.co.senab.blueNotify.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.sql.SQLException;
import java.util.List;

import uk.co.senab.blueNotify.DatabaseHelper;
import uk.co.senab.blueNotify.DatabaseHelperManager;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.activity.FPlusActivityInterface;
import uk.co.senab.blueNotify.model.HomeIcon;
import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountManager2;

public class SideNavFragment extends ListFragment {

	List<HomeIcon> items;

	/**
	 * Static, so the last scroll position outlives this fragment instance and can be restored by a
	 * new one.
	 */
	private static int scrollPosition = 0;
	private static int scrollOffset = 0;

	/**
	 * -1 means no selection is waiting for the view.
	 */
	private int pendingSelection = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_side_nav, container,
				false);

		return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		ViewGroup.LayoutParams lp = getListView()
				.getLayoutParams();
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.width = getResources().getDimensionPixelSize(
				R.dimen.sideNavWidth);
		getListView().setLayoutParams(lp);

		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		getListView().setDividerHeight(0);

		// Reuses the serialized list so rotation skips the database load.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("items")) {
			items = (List<HomeIcon>) savedInstanceState
					.getSerializable("items");
			setListAdapter(new SideNavAdapter(this));
		} else {
			loadItems();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (pendingSelection != -1) {
			selectIcon(pendingSelection);
			pendingSelection = -1;
		}
	}

	/**
	 * Replaces an empty stored list with the defaults and saves them. The helper is released in
	 * finally even when loading fails. After an SQLException the adapter is still set over
	 * whatever items holds.
	 */
	public final void loadItems() {
		final Account2 account = AccountManager2
				.getActiveAccount(getActivity());
		if (account != null) {
			DatabaseHelper db = DatabaseHelperManager.getHelper(
					getActivity(), account.getUserId());
			try {
				items = HomeIcon.loadIcons(getActivity(), db, true);
				if (items != null && items.isEmpty()) {
					items = HomeIcon.getDefaultIcons(getActivity());
					HomeIcon.saveIcons(db, items);
				}
				if (items != null) {
					items.add(new HomeIcon(getString(R.string.edit),
							900));
					items.add(new HomeIcon(getString(R.string.hide),
							901));
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				DatabaseHelperManager.releaseHelperByName(
						getActivity(), account.getUserId());
			}

			setListAdapter(new SideNavAdapter(this));
		}
	}

	/**
	 * Checks the first entry of the given type and restores the saved scroll; an unmatched type
	 * changes nothing.
	 */
	public final void selectIcon(int type) {
		if (getView() == null) {
			pendingSelection = type;
		} else {
			if (items != null) {
				int length = items.size();
				for (int i = 0; i < length; i++) {
					if (items.get(i).getType() == type) {
						getListView().setItemChecked(i, true);
						getListView().setSelectionFromTop(
								scrollPosition, scrollOffset);
						return;
					}
				}
				
			}
		}

	}

	@Override
	public void onListItemClick(ListView l, View v, int pos, long id) {

		// Captured before handling the click so a later selectIcon can scroll back to the same
		// place.
		scrollPosition = getListView().getFirstVisiblePosition();
		View scrollPositionView = (View) getListView().getChildAt(0);
		scrollOffset = scrollPositionView == null ? 0
				: scrollPositionView.getTop();

		l.setItemChecked(pos, true);

		HomeIcon item = (HomeIcon) l
				.getItemAtPosition(pos);

		if (item != null) {
			// The hide entry is handled by the hosting activity
			if (item.getType() == 901) {
				Activity activity = getActivity();
				// When the host does not implement FPlusActivityInterface, the hide entry has no
				// effect.
				if (activity instanceof FPlusActivityInterface) {
					((FPlusActivityInterface) activity)
							.onDataChanged();
				}
			} else {
				item.open(getActivity());
			}
		}
	}

}
