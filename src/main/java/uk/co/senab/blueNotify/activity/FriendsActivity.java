/*
 * Builds swipeable pages with a title strip over them, backed by a list of friend lists that
 * starts with all friends. Once the request service is bound, a FriendsRefreshTask runs with
 * false. A refresh request reloads the visible grid page, and when refreshing is true it also
 * starts a FriendsRefreshTask with true.
 */
package uk.co.senab.blueNotify.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.handmark.friendcaster.account.Account2;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.fragments.FriendsGridFragment;
import uk.co.senab.blueNotify.model.FriendList;

/**
 * The friends screen: a page of all friends and one for each of the user's friend lists, with their titles above.
 */
public class FriendsActivity extends FPlusActivity {

	/**
	 * Filled in setupContent, where the all-friends list is added before the pager adapter is
	 * built.
	 */
	final List<FriendList> mFriendLists = new ArrayList<FriendList>();
	ViewPager viewPager;
	TitlePageIndicator titleIndicator;

	@Override
	protected final void setupContent(Bundle savedInstanceState, Account2 account) {
		setContentView(R.layout.activity_friends);
		mFriendLists.add(FriendList.allFriends(getApplicationContext()));

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new FriendsPagerAdapter(this, getSupportFragmentManager()));
		titleIndicator = (TitlePageIndicator) findViewById(R.id.titles);
		titleIndicator.setViewPager(viewPager);
	}

	@Override
	protected final void onServiceBound() {
		// Waits for the bound service, which the task's requests go through; the first load passes
		// false, a user refresh passes true.
		new FriendsRefreshTask(this, this).execute(new Boolean[] { false });
	}

	@Override
	public final void setRefreshing(boolean refreshing) {
		// Only the fragment of the page now on screen is told to reload, and only when it is a
		// friends grid.
		Fragment page = ((FriendsPagerAdapter) viewPager.getAdapter()).getFragment(viewPager.getCurrentItem());
		if (page instanceof FriendsGridFragment) {
			((FriendsGridFragment) page).loadData(refreshing);
		}
		if (refreshing) {
			new FriendsRefreshTask(this, this).execute(new Boolean[] { true });
		}
	}

	@Override
	protected final int getTabIndex() {
		// This screen's index among the app's tabs.
		return 2;
	}
}
