package android.support.v4.app;

import android.app.Activity;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.support.v4.view.MenuWrapper;

/**
 * Stand-in for ActionBarSherlock 3.x's FragmentActivity: the platform Activity keeps the fragments and the
 * action bar; the options menu reaches subclasses in the support layer's Menu and MenuItem types.
 */
public class FragmentActivity extends Activity implements SupportActivity {

	private ActionBar actionBar;

	@Override
	public FragmentManager getSupportFragmentManager() {
		return new FragmentManager(getFragmentManager());
	}

	@Override
	public ActionBar getSupportActionBar() {
		if (actionBar == null && getActionBar() != null) {
			actionBar = new ActionBar(getActionBar());
		}
		return actionBar;
	}

	@Override
	public final boolean onCreateOptionsMenu(android.view.Menu menu) {
		return onCreateOptionsMenu(MenuWrapper.wrap(menu));
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(android.view.MenuItem item) {
		return onOptionsItemSelected(MenuWrapper.wrap(item));
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
