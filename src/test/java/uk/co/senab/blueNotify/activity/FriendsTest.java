/*
 * Drives the friends screen, whose view pager holds a page of friends for each friend list, and
 * the multiple and single friend pickers, against a signed-in local server. Pages are reached
 * through the pager adapter's fragments and their grids. names() turns a grid's items into strings
 * and is also called from PostToFeedTest. Each picker returns the chosen friend's id and name as
 * result extras, read through the activity shadow.
 */
package uk.co.senab.blueNotify.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;

import com.facebook.android.server.FacebookServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.senab.blueNotify.Launch;
import uk.co.senab.blueNotify.R;

/**
 * The friends screen with a page for each friend list, and the friend pickers.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	private FacebookServer server;

	@Before
	public void startServer() throws Exception {
		server = Launch.startSignedIn();
	}

	@After
	public void stopServer() throws Exception {
		Launch.stopWhenQuiet(server);
	}

	/**
	 * Items are read through toString in adapter order; a grid whose adapter is still null gives
	 * an empty list, so this can be called inside a wait condition.
	 */
	static List<String> names(GridView grid) {
		List<String> names = new ArrayList<String>();
		Adapter adapter = grid.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			names.add(adapter.getItem(i).toString());
		}
		return names;
	}

	/**
	 * Goes through the pager adapter to the fragment at that position and finds its grid by id
	 * within the fragment's view.
	 */
	private static GridView page(FriendsActivity friends, int position) {
		return (GridView) ((FriendsPagerAdapter) friends.viewPager.getAdapter()).getFragment(position).getView()
				.findViewById(R.id.grid);
	}

	@Test
	public void theFriendsScreenListsAllFriendsAndAPageForEachFriendList() throws Exception {
		final FriendsActivity friends = (FriendsActivity) Launch.start(new Intent(Intent.ACTION_VIEW,
				Uri.parse("fplus://friends")));
		// Both friend lists must be known and the first page filled with all three friends before
		// anything is asserted.
		Launch.await(() -> friends.mFriendLists.size() == 2 && page(friends, 0).getCount() == 3);

		assertEquals("[Alice Archer, Bob Baker, Carol Cooper]", names(page(friends, 0)).toString());
		assertEquals("Close Friends", ((FriendsPagerAdapter) friends.viewPager.getAdapter()).getTitle(1));

		// Page 1 is selected before its grid is awaited; the request log must then show list 900's
		// members being asked for.
		friends.viewPager.setCurrentItem(1);
		Launch.await(() -> page(friends, 1).getCount() > 0);
		assertEquals("[Bob Baker]", names(page(friends, 1)).toString());
		assertTrue(server.requests().toString(), server.requests().toString().contains("GET /900/members"));

		page(friends, 1).performItemClick(null, 0, 0);
		// A clicked friend opens their profile link with tab=1.
		assertEquals("fplus://profile?id=101&tab=1", shadowOf(friends).getNextStartedActivity().getDataString());
	}

	@Test
	public void typingAFilterNarrowsThePickerAndDoneReturnsThePickedFriends() throws Exception {
		final Activity picker = Launch.start(new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://pickfriends")));
		final GridView grid = (GridView) picker.findViewById(R.id.gridview);
		Launch.await(() -> grid.getCount() == 2);

		((EditText) picker.findViewById(R.id.filter)).setText("co");
		// The filter "co" leaves only the name containing "Co", so the match ignores case.
		Launch.await(() -> grid.getCount() == 1);
		assertEquals("[Carol Cooper]", names(grid).toString());

		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		// The multiple picker returns only when Done is pressed; the single picker below finishes
		// on the click itself.
		picker.findViewById(R.id.done_button).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("102", shadowOf(picker).getResultIntent().getStringExtra("extra_result_friend_id"));
		assertEquals("Carol Cooper", shadowOf(picker).getResultIntent().getStringExtra("extra_result_friend_name"));
	}

	@Test
	public void theSinglePickerReturnsTheFriendClicked() throws Exception {
		final Activity picker = Launch.start(new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://pickfriend")));
		final GridView grid = (GridView) picker.findViewById(R.id.gridview);
		Launch.await(() -> grid.getCount() == 2);

		// The position is looked up by name instead of fixed, so the test does not depend on the
		// grid's order.
		int bob = names(grid).indexOf("Bob Baker");
		grid.performItemClick(grid.getAdapter().getView(bob, null, grid), bob, 0);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("101", shadowOf(picker).getResultIntent().getStringExtra("extra_result_friend_id"));
		assertEquals("Bob Baker", shadowOf(picker).getResultIntent().getStringExtra("extra_result_friend_name"));
	}
}
