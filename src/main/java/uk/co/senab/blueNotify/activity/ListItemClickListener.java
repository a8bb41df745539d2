package uk.co.senab.blueNotify.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Hands a click on a row of an FPlusListActivity's list to the activity.
 */
final class ListItemClickListener implements AdapterView.OnItemClickListener {

	private final FPlusListActivity activity;

	ListItemClickListener(FPlusListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// parent must be a ListView; any other AdapterView fails this cast.
		activity.onListItemClick((ListView) parent, position);
	}
}
