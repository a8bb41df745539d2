/*
 * Loads the account's home icons from its database, falling back to the default icons when none
 * load. The icons are shown in a list. A long-press starts a drag that carries the row position,
 * and a drop on a row moves the icon there in the shared icons list. On pause each icon's order is
 * set from its list position and all of them are saved.
 */
package uk.co.senab.blueNotify.activity;

import android.content.ClipData;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.friendcaster.account.Account2;

import java.sql.SQLException;
import java.util.List;

import uk.co.senab.blueNotify.DatabaseHelper;
import uk.co.senab.blueNotify.DatabaseHelperManager;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.HomeIcon;

/**
 * The dashboard icon editor: the icons in their order; long-press an icon and drop it on another to move it
 * there. The order is saved when the screen is left.
 */
public class HomeActivityList extends FPlusActivity implements AdapterView.OnItemLongClickListener,
		View.OnDragListener {

	/**
	 * The working order; an icon's index here becomes its stored order in onPause.
	 */
	List<HomeIcon> icons;
	private HomeIconAdapter adapter;
	private ListView listView;

	@Override
	protected final void setupContent(Bundle savedInstanceState, Account2 account) {
		setContentView(R.layout.activity_home_list);
		DatabaseHelper helper = DatabaseHelperManager.getHelper(this, account.getUserId());
		try {
			// On SQLException icons stays null, so the defaults below take over.
			icons = HomeIcon.loadIcons(this, helper, false);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			// Released in finally, whether the load worked or not.
			DatabaseHelperManager.releaseHelperByName(this, account.getUserId());
		}
		if (icons == null || icons.isEmpty()) {
			icons = HomeIcon.getDefaultIcons(this);
		}
		adapter = new HomeIconAdapter(this);
		listView = (ListView) findViewById(android.R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(this);
		listView.setOnDragListener(this);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The start position travels as the drag's local state, and onDrop reads it back; the clip
		// text carries the same position.
		return view.startDragAndDrop(ClipData.newPlainText("icon", String.valueOf(position)),
				new View.DragShadowBuilder(view), Integer.valueOf(position), 0);
	}

	@Override
	public boolean onDrag(View v, DragEvent event) {
		if (event.getAction() == DragEvent.ACTION_DROP) {
			// INVALID_POSITION when the drop lands outside every row; the drop is then ignored.
			int to = listView.pointToPosition((int) event.getX(), (int) event.getY());
			if (to != ListView.INVALID_POSITION) {
				moveIcon((Integer) event.getLocalState(), to);
			}
		}
		return true;
	}

	/** Moves the icon at the position from to the position to. */
	final void moveIcon(int from, int to) {
		// Remove, then insert at the target: moving 0 to 2 in [A,B,C,D] removes A, giving [B,C,D],
		// then inserts it at index 2, giving [B,C,A,D].
		icons.add(to, icons.remove(from));
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Account2 account = getAccount();
		if (account != null && icons != null) {
			// Renumbers the orders 0 to n-1 so that the saved order follows the edited list.
			for (int i = 0; i < icons.size(); i++) {
				icons.get(i).setOrder(i);
			}
			try {
				HomeIcon.saveIcons(DatabaseHelperManager.getHelper(this, account.getUserId()), icons);
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				DatabaseHelperManager.releaseHelperByName(this, account.getUserId());
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(android.support.v4.view.Menu menu) {
		// Returning false shows no options menu on this screen.
		return false;
	}
}
