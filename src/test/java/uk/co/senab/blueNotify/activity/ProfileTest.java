/*
 * Drives the profile and events screens with Robolectric against a local FacebookServer that each
 * test starts signed in and stops once quiet. Screens open from fplus URIs as view intents.
 * Launch.await polls until the asynchronous loads fill the views, and the text is then read back
 * through the rows, tab and texts helpers. The RSVP tests change an event's answer through the
 * info tab's dialog. They then check the server's edges, or reopen screens, to see that the answer
 * carried over.
 */
package uk.co.senab.blueNotify.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.server.FacebookServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.blueNotify.Launch;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.fragments.FPlusFragment;
import uk.co.senab.blueNotify.fragments.MutualFriendsListFragment;

/**
 * Profiles (user, group, event with its tabs) and the events list with RSVP, against the Facebook stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Created fresh for each test; the tests read its request log and edges to check what the app
	 * sent.
	 */
	private FacebookServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void logInAlice() throws Exception {
		// The tests rely on an account being active from here on, so none of them goes through the
		// login screen.
		server = Launch.startSignedIn();
	}

	@After
	public void stopServer() throws Exception {
		Launch.stopWhenQuiet(server);
	}

	/**
	 * Goes through intent resolution, so the fplus URI picks the activity under test.
	 */
	private static Activity open(String uri) throws Exception {
		return Launch.start(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}

	/** The top and bottom lines of the list's rows. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		// Skips header and footer views so that entry 0 of the result is the first data row; with
		// one header and two items, getCount is 3 and the loop runs i = 1 and 2.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			// Builds each row through the adapter rather than reading the list's children, so rows
			// off screen are included and no layout pass is needed.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.topLine)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.bottomLine)).getText());
		}
		return rows;
	}

	@Test
	public void theEventsListShowsTheUsersEventsOpensAnEventsProfileAndRefreshes() throws Exception {
		EventListActivity events = (EventListActivity) open("fplus://events");
		final ListView list = events.getListView();
		// The events load asynchronously, and the asserts below read rows 0 and 1, so the wait
		// requires exactly two.
		Launch.await(() -> rows(list).size() == 2);

		List<String> rows = rows(list);
		// the latest first; the user's answer follows the time
		assertTrue(rows.get(0), rows.get(0).startsWith("Summer Barbecue | ") && !rows.get(0).contains(" - "));
		assertTrue(rows.get(1), rows.get(1).startsWith("Book Club | ") && rows.get(1).endsWith(" - Attending"));
		// performItemClick takes list positions, so the header count is added; header count + 1 is
		// the second data row, which must open profile 401.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		assertEquals("fplus://profile?id=401", shadowOf(events).getNextStartedActivity().getDataString());

		// Refresh asks Facebook again
		Launch.awaitQuiet(server);
		// The count is taken only after the first loads have settled, so the later slice holds
		// just what the refresh sent.
		int asked = server.requests().size();
		shadowOf(events).clickMenuItem(R.id.menu_refresh);
		Launch.await(() -> server.requests().size() > asked);
		// Only requests after the snapshot are checked, and "events" appearing anywhere in their
		// text passes.
		assertTrue(server.requests().subList(asked, server.requests().size()).toString().contains("events"));
	}

	/** The fragment of the profile's tab at the position. */
	private static FPlusFragment tab(ProfileActivity profile, int position) {
		// Reads the fragment from the pager's adapter by position; the tests pass action bar tab
		// indexes here directly.
		ViewPager pager = (ViewPager) profile.findViewById(R.id.view_pager);
		return (FPlusFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
	}

	private ProfileActivity openProfile(String query) throws Exception {
		final ProfileActivity profile = (ProfileActivity) open("fplus://profile?" + query);
		// Waits for the first tabs before the quiet wait, because a quiet server could otherwise
		// be seen before the activity has sent anything.
		Launch.await(() -> profile.getActionBar().getTabCount() > 0);
		// an event's details come after its object, and set the tabs up again
		Launch.awaitQuiet(server);
		return profile;
	}

	/** The texts of the fragment's views, a list's rows without their "row: " mark. */
	private static List<String> texts(FPlusFragment fragment) {
		List<String> texts = new ArrayList<String>();
		for (String line : Launch.texts(fragment.getView())) {
			// Only a leading mark is stripped, so list rows and plain text views compare the same
			// way.
			texts.add(line.replaceFirst("^row: ", ""));
		}
		return texts;
	}

	/** The info row with the label. */
	private static View infoItem(FPlusFragment info, String label) {
		ViewGroup items = (ViewGroup) info.getView().findViewById(R.id.infoItems);
		// Scans the container's direct children by their item_name label; the first exact match is
		// returned, and no match fails the test.
		for (int i = 0; i < items.getChildCount(); i++) {
			if (label.equals(((TextView) items.getChildAt(i).findViewById(R.id.item_name)).getText().toString())) {
				return items.getChildAt(i);
			}
		}
		throw new AssertionError("no " + label);
	}

	@Test
	public void aFriendsProfileShowsTheirInfoMutualFriendsAndWall() throws Exception {
		final ProfileActivity profile = openProfile("id=101");
		// The selected tab index picks the fragment, so this reads whichever tab the profile opens
		// on, which the next asserts expect to be the Wall.
		final FPlusFragment wall = tab(profile, profile.getActionBar().getSelectedNavigationIndex());
		Launch.await(() -> texts(wall).toString().contains("Anyone up for a run tomorrow?"));

		assertEquals("Bob Baker", profile.getTitle());
		assertEquals("Wall", profile.getActionBar().getSelectedTab().getText());
		assertTrue(texts(wall).toString(), texts(wall).get(1).startsWith("Bob Baker | Anyone up for a run tomorrow? | "));
		assertFalse(texts(wall).toString().contains("Lovely day on the pier"));
		List<String> info = texts(tab(profile, 0));
		// A value is the line right after its label, so indexOf(label) + 1 reads it; a missing
		// label gives -1 + 1 = 0 and reads the first line instead.
		assertEquals("Bob Baker", info.get(info.indexOf("Info") + 1));
		assertEquals("7/21/83", info.get(info.indexOf(app.getString(R.string.birthday)) + 1));

		// the mutual friends open in a dialog
		infoItem(tab(profile, 0), "Mutual friends").performClick();
		// Runs the click's pending work so that the dialog fragment is in the manager under the
		// "dialog" tag before it is looked up.
		Launch.idle();
		final MutualFriendsListFragment friends = (MutualFriendsListFragment) profile.getSupportFragmentManager()
				.findFragmentByTag("dialog");
		Launch.await(() -> texts(friends).contains("Carol Cooper"));
		assertEquals(Arrays.asList("Mutual friends", "Carol Cooper"), texts(friends));
	}

	@Test
	public void aGroupsProfileShowsItsMembersTab() throws Exception {
		// The tab parameter picks the tab the profile opens on; the assert below expects Members
		// for 6.
		ProfileActivity profile = openProfile("id=300&tab=6");
		final FPlusFragment members = tab(profile, profile.getActionBar().getSelectedNavigationIndex());
		// More than one line means the header and at least one member are there; the list is then
		// expected in full.
		Launch.await(() -> texts(members).size() > 1);

		assertEquals("Members", profile.getActionBar().getSelectedTab().getText());
		assertEquals(Arrays.asList("Alice Archer", "Bob Baker", "Carol Cooper"), texts(members));
	}

	@Test
	public void anUnknownProfileShowsTheErrorOfItsLoad() throws Exception {
		// Uses open rather than openProfile, because openProfile waits for tabs that this id never
		// gets.
		final ProfileActivity profile = (ProfileActivity) open("fplus://profile?id=999");
		Launch.await(() -> ShadowToast.getLatestToast() != null);

		assertEquals(app.getString(R.string.unable_to_process_request), ShadowToast.getTextOfLatestToast());
		// Zero tabs shows that the failed load set none up.
		assertEquals(0, profile.getActionBar().getTabCount());
	}

	@Test
	public void answeringAttendingPutsTheUserAmongTheEventsAttendees() throws Exception {
		final ProfileActivity profile = openProfile("id=400");
		final FPlusFragment info = tab(profile, 0);
		// Waits for the current answer so the RSVP item is present before it is clicked.
		Launch.await(() -> texts(info).contains("Not replied"));
		infoItem(info, "RSVP").performClick();
		// Item 0 of the RSVP dialog is expected to be Attending, as the edge checks below confirm.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Launch.await(() -> texts(info).contains("Attending"));

		assertEquals("Attending", texts(info).get(texts(info).indexOf("RSVP") + 1));
		// The answer must move user 100 from the noreply edge to attending on the server, not only
		// on screen.
		assertTrue(server.edge("400", "attending").contains("100"));
		assertFalse(server.edge("400", "noreply").contains("100"));
		// A second profile opened on tab 4, expected to be Attendees, loads from the server again,
		// so the answer must have persisted there.
		ProfileActivity again = openProfile("id=400&tab=4");
		final FPlusFragment attendees = tab(again, again.getActionBar().getSelectedNavigationIndex());
		Launch.await(() -> texts(attendees).contains("Alice Archer"));
		List<String> rows = texts(attendees);
		assertEquals("Attendees", again.getActionBar().getSelectedTab().getText());
		// The attendees list is split by header lines, so the slice between the Attending and
		// Maybe headers is the Attending section.
		assertTrue(rows.toString(), rows.subList(rows.indexOf("Attending"), rows.indexOf("Maybe")).contains("Alice Archer"));
	}

	@Test
	public void answeringMaybeShowsInTheEventsList() throws Exception {
		final FPlusFragment info = tab(openProfile("id=400"), 0);
		Launch.await(() -> texts(info).contains("Not replied"));
		infoItem(info, "RSVP").performClick();
		// Item 2 picks Maybe; the wait checks the server's maybe edge rather than the screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Launch.await(() -> server.edge("400", "maybe").contains("100"));

		// A fresh events list must show the new answer after the time in its first row.
		final ListView list = ((EventListActivity) open("fplus://events")).getListView();
		Launch.await(() -> rows(list).size() == 2);
		assertTrue(rows(list).get(0), rows(list).get(0).startsWith("Summer Barbecue | ") && rows(list).get(0).endsWith(" - Maybe"));
	}
}
