package greendroid.app;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import greendroid.widget.h;
import greendroid.widget.v;

/**
 * Stand-in for GreenDroid's GDActivity: the content goes below an action bar whose items the activity adds;
 * here the bar is the platform's action bar and each item one of its menu items, always shown.
 */
public class GDActivity extends Activity {

	private final List<v> items = new ArrayList<v>();

	public void setActionBarContentView(int layoutId) {
		setContentView(layoutId);
	}

	public v addActionBarItem(h type, int id) {
		v item = new v(type, id);
		items.add(item);
		invalidateOptionsMenu();
		return item;
	}

	public boolean onHandleActionBarItemClick(v item, int position) {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int i = 0; i < items.size(); i++) {
			h type = items.get(i).type;
			menu.add(0, i, i, type.name()).setIcon(type.icon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int position = item.getItemId();
		if (position >= 0 && position < items.size()) {
			return onHandleActionBarItemClick(items.get(position), position);
		}
		return super.onOptionsItemSelected(item);
	}
}
