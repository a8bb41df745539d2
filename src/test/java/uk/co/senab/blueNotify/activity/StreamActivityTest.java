package uk.co.senab.blueNotify.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import com.facebook.android.server.FacebookServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import uk.co.senab.blueNotify.Launch;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.fragments.PostFragment;
import uk.co.senab.blueNotify.fragments.StreamListFragment;

/**
 * The news feed: a page of posts for each filter, liking a post, removing one's own, a filter with no posts.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamActivityTest {

	private FacebookServer server;
	private StreamActivity stream;

	@Before
	public void openTheStream() throws Exception {
		server = Launch.startSignedIn();
		stream = (StreamActivity) Launch.start(new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://stream")));
		// Both nulls are checked because the pager adapter and its first page appear only after
		// start returns.
		Launch.await(() -> list() != null && !list().getAdapter().isEmpty());
	}

	@After
	public void stopServer() throws Exception {
		Launch.stopWhenQuiet(server);
	}

	private StreamListFragment page() {
		// The fragment the pager currently shows, or null while the adapter is not set.
		return stream.mAdapter != null ? (StreamListFragment) stream.mAdapter.getFragmentAt(stream.mPager.getCurrentItem()) : null;
	}

	private ListView list() {
		return page() != null ? page().getListView() : null;
	}

	/** The position of the post with the message in the list. */
	private int position(String message) {
		ListView list = list();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matches the start of any text line in the row; the first matching row wins.
			if (Launch.texts(list.getAdapter().getView(i, null, list)).stream().anyMatch(text -> text.startsWith(message))) {
				return i;
			}
		}
		// The failure message carries the list's lines, so it shows what the feed held.
		throw new AssertionError(message + " not in " + Launch.texts(list));
	}

	/** The row of the post with the message, as the list shows it. */
	private View row(String message) {
		// Builds a fresh row view on each call, so each check sees the adapter's data at that
		// moment.
		return list().getAdapter().getView(position(message), null, list());
	}

	@Test
	public void theFirstPageShowsTheFeedPostsWithTheirAuthors() {
		// The page shown first is expected to be the filter with id nf.
		assertEquals("nf", stream.mVisible.get(stream.mPager.getCurrentItem()).getId());
		String lines = Launch.texts(list()).toString();
		assertTrue(lines, lines.contains("row: Bob Baker | Anyone up for a run tomorrow?"));
		assertTrue(lines, lines.contains("row: Carol Cooper | My favourite recipe"));
		assertFalse(lines, lines.contains("Hello world"));
	}

	@Test
	public void likingAPostReachesTheServerAndItsRowShowsTheLike() throws Exception {
		// Precondition: the row does not show the like yet, so the later match shows the click
		// caused it.
		assertFalse(Launch.texts(row("My favourite recipe")).contains("1 like, 1 comment"));

		row("My favourite recipe").findViewById(R.id.comment_or_like).performClick();
		// Item 1 of the dialog that the comment-or-like button opens is expected to be the like
		// action.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Launch.await(() -> Launch.texts(row("My favourite recipe")).contains("1 like, 1 comment"));

		// The user id 100 must be among the likes of post 102_3 on the server.
		assertTrue(server.edge("102_3", "likes").contains("100"));
		assertTrue(Launch.texts(row("My favourite recipe")).contains("1 like, 1 comment"));
	}

	@Test
	public void clickingAPostShowsItWithItsCommentsOverThePagesUntilBack() throws Exception {
		int position = position("Anyone up for a run tomorrow?");
		list().performItemClick(row("Anyone up for a run tomorrow?"), position, position);
		// Waits on a comment's text, so the overlay holds the post and its comments.
		Launch.await(() -> Launch.texts(stream.mOverlay).toString().contains("Only if it's a slow one"));

		assertEquals(View.VISIBLE, stream.mOverlay.getVisibility());
		assertTrue(Launch.texts(stream.mOverlay).toString().contains("row: Alice Archer | Count me in!"));
		// Back closes the overlay instead of leaving the activity.
		stream.onBackPressed();
		assertEquals(View.GONE, stream.mOverlay.getVisibility());
	}

	@Test
	public void theFilterPageSetCurrentShowsAndAFilterWithNoPostsShowsTheEmptyText() throws Exception {
		int events = -1;
		// Finds the Events filter by name; if several match, the last one wins, and with none the
		// index stays -1.
		for (int i = 0; i < stream.mVisible.size(); i++) {
			if ("Events".equals(stream.mVisible.get(i).getName())) {
				events = i;
			}
		}
		StreamListFragment feed = page();

		stream.mPager.setCurrentItem(events);
		// Waits until the new page has replaced the feed page, has resumed, and its request has
		// reached the server, so the empty view reflects a finished load.
		Launch.await(() -> page() != feed && page().isResumed() && server.requests().toString().contains("app_2344061033"));

		assertSame(page(), stream.mAdapter.getFragmentAt(events));
		View empty = list().getEmptyView();
		// A filter with no posts shows the empty view with the list_empty text.
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(stream.getString(R.string.list_empty), ((TextView) empty).getText().toString());
	}

	@Test
	public void aStatusWrittenInFPlusCanBeRemovedFromTheFeed() throws Exception {
		Activity composer = Launch.start(new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://posttofeed")));
		((TextView) composer.findViewById(R.id.linkMessageValue)).setText("Gone tomorrow");
		// Posts a status through the composer first; the composer finishes once the post is sent.
		composer.findViewById(R.id.post_status_button).performClick();
		Launch.await(() -> composer.isFinishing());
		// The test takes the first entry of the user's feed edge to be the new post.
		String id = (String) server.edge("100", "feed").get(0);
		// Forces a reload so that the new post reaches the list.
		stream.setRefreshing(true);
		Launch.await(() -> Launch.texts(list()).toString().contains("Gone tomorrow"));

		ListView list = list();
		// Children are counted from the first visible position: a post at position 5 with 2 first
		// visible is child 3.
		list.showContextMenuForChild(list.getChildAt(position("Gone tomorrow") - list.getFirstVisiblePosition()));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		List<String> items = Launch.texts(menu.getListView());
		// Menu items are matched by their text, with the "row: " mark that Launch.texts puts on
		// rows.
		shadowOf(menu).clickOnItem(items.indexOf("row: " + stream.getString(R.string.remove)));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The post being gone from the server shows it was deleted, not only hidden from the list.
		Launch.await(() -> server.get(id) == null);

		assertFalse(server.edge("100", "feed").contains(id));
	}

	@Test
	@Config(qualifiers = "large")
	public void onALargeScreenTheSideNavigationBesideTheFeedOpensTheDefaultScreensAndTheIconEditor() throws Exception {
		ListView nav = (ListView) stream.findViewById(R.id.fragment_nav);
		int edit = Launch.texts(nav).indexOf("row: Edit");
		// Any activity the stream started on its own is drained here, so the next read belongs to
		// the Edit click.
		while (shadowOf(stream).getNextStartedActivity() != null) {
			// the screens the feed opened itself (the setup assistant of a first run)
		}
		nav.performItemClick(null, edit, edit);
		assertEquals(HomeActivityList.class.getName(), shadowOf(stream).getNextStartedActivity().getComponent().getClassName());

		int friends = Launch.row(nav, "Friends");
		nav.performItemClick(null, friends, friends);
		// Starting the intent confirms that it resolves to FriendsActivity.
		assertTrue(Launch.start(shadowOf(stream).getNextStartedActivity()) instanceof FriendsActivity);
	}

	@Test
	@Config(qualifiers = "large-land")
	public void onALargeScreenInLandscapeAPostOpensInTheSecondPane() throws Exception {
		int post = position("My favourite recipe");
		list().performItemClick(null, post, post);
		Launch.idle();

		// In landscape on a large screen the post goes into the second pane, and the overlay that
		// other layouts use stays hidden.
		assertTrue(stream.getSupportFragmentManager().findFragmentById(R.id.second_pane) instanceof PostFragment);
		assertEquals(View.GONE, stream.findViewById(R.id.fragment_pager_overlay).getVisibility());
	}
}
