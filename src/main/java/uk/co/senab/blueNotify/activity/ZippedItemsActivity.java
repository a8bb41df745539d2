/*
 * Shows three action-bar tabs over a ViewPager, each a ZippedListFragment told its list type by a
 * "type" argument. setupContent finds the pager. handleIntent reads which tab starts selected.
 * onServiceBound builds the tabs from both, so it needs the pager to be in place first.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActionBar;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.support.v4.view.ViewPager;
import android.view.View;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.fragments.FPlusFragment;
import uk.co.senab.blueNotify.fragments.FPlusFragmentInterface;
import uk.co.senab.blueNotify.fragments.ZippedListFragment;
import uk.co.senab.blueNotify.fragments.listeners.ActionBarTabPagerAdapter;
import com.handmark.friendcaster.account.Account2;

public class ZippedItemsActivity extends FPlusActivity {

	private int tabIndex = 0;
	private ViewPager viewPager;

	public ZippedItemsActivity() {
		super();
		configureWindow();
	}
	
	@Override
	protected final void handleIntent(Intent intent) {
		// An absent "tab" extra selects the first tab; a value outside 0 to 2 leaves no tab
		// flagged as selected.
		tabIndex = intent.getIntExtra("tab", 0);
	}

	@Override
	protected final void onServiceBound() {
	    try {
			final ActionBar bar = getSupportActionBar();
			bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			// Removing old tabs first means a repeated bind rebuilds the tabs instead of adding
			// duplicates.
			bar.removeAllTabs();

			// Create the TabsAdapter
			ActionBarTabPagerAdapter adapter = new ActionBarTabPagerAdapter(getSupportFragmentManager(), bar, viewPager);
			// Tab tags map to list types as 0 to 1, 1 to 0 and 2 to 2; see createTabFragment.
			adapter.addTab(bar.newTab().setText(R.string.people).setTag(0), createTabFragment(0), tabIndex == 0);
			adapter.addTab(bar.newTab().setText(R.string.apps).setTag(1), createTabFragment(1), tabIndex == 1);
			adapter.addTab(bar.newTab().setText(R.string.notifications).setTag(2), createTabFragment(2), tabIndex == 2);
		} catch (IllegalStateException e) {	}
	}

	@Override
	public final void setRefreshing(boolean refreshing) {
		// Forwards to the fragment in the first pane, which must implement FPlusFragmentInterface.
		FPlusFragmentInterface first = (FPlusFragmentInterface) getSupportFragmentManager().findFragmentById(R.id.first_pane);
		if (first != null) {
			first.setRefreshing(refreshing);
		}
	}

	@Override
	protected final int getTabIndex() {
		return 1;
	}

	@Override
	protected final void setupContent(Bundle savedInstanceState, Account2 activeAccount) {
		setContentView(R.layout.activity_zipped_items);

		// The title strip is hidden when the screen is not single-pane.
		if (!isSinglePaneMode()) {
			View titles = findViewById(R.id.titles);
			titles.setVisibility(View.GONE);
		}

		viewPager = ((ViewPager) findViewById(R.id.view_pager));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.zip_it_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up acts as back and the item is reported handled.
			onBackPressed();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	private static FPlusFragment createTabFragment(int tag) {
		Bundle ar = new Bundle();
		FPlusFragment f = null;
		// Tags other than 0, 1 or 2 return null with no arguments set.
		switch (tag) {
			case 0:
				f = new ZippedListFragment();
				ar.putInt("type", 1);
				break;
			case 1:
				f = new ZippedListFragment();
				ar.putInt("type", 0);
				break;
			case 2:
				f = new ZippedListFragment();
				ar.putInt("type", 2);
				break;
		}
		if (f != null) {
			f.setHeaderVisible(false);
			f.setArguments(ar);
		}
		return f;
	}

}
