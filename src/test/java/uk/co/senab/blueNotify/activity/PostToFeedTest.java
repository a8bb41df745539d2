package uk.co.senab.blueNotify.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.android.server.FacebookServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.blueNotify.Launch;
import uk.co.senab.blueNotify.R;

/**
 * The composer: a status on the user's feed, a post on a friend's wall or a page's, a shared link.
 */
@RunWith(RobolectricTestRunner.class)
public class PostToFeedTest {

	private FacebookServer server;

	@Before
	public void startServer() throws Exception {
		server = Launch.startSignedIn();
	}

	@After
	public void stopServer() throws Exception {
		Launch.stopWhenQuiet(server);
	}

	private static Activity composer(Intent intent) throws Exception {
		return Launch.start(intent);
	}

	private static void post(final Activity composer, String message) throws InterruptedException {
		((TextView) composer.findViewById(R.id.linkMessageValue)).setText(message);
		// Without this reset the await below could pass at once on a toast left over from an
		// earlier step, before this post has finished.
		ShadowToast.reset();
		composer.findViewById(R.id.post_status_button).performClick();
		Launch.await(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	/** The newest post on the wall of id. */
	private JSONObject newest(String id) {
		// Feed edges hold post ids, so the first id is resolved through get into the stored post.
		return server.get((String) server.edge(id, "feed").get(0));
	}

	@Test
	public void aStatusTypedAndPostedAppearsOnTheUsersFeed() throws Exception {
		Activity composer = composer(new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://posttofeed")));
		post(composer, "Off to the beach");

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.facebook_post_successful),
				ShadowToast.getTextOfLatestToast());
		// A successful post closes the composer. The empty-status test checks the opposite.
		assertTrue(composer.isFinishing());
		assertEquals("Off to the beach", newest("100").getString("message"));
		// The privacy spinner was left untouched, so the request log must carry the default
		// ALL_FRIENDS privacy value.
		assertTrue(server.requests().toString(), server.requests().toString().contains("privacy={\"value\":\"ALL_FRIENDS\"}"));
	}

	@Test
	public void theTagFriendsButtonShowsOnceTheFriendsHaveLoaded() throws Exception {
		final Activity composer = composer(new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://posttofeed")));
		// The button stays hidden until the friends have loaded, so the test polls its visibility
		// rather than reading it once.
		Launch.await(() -> composer.findViewById(R.id.tagFriendButton).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, composer.findViewById(R.id.tagFriendButton).getVisibility());
	}

	@Test
	public void aStatusForTheFriendsOfAFriendListCarriesThatPrivacy() throws Exception {
		Activity composer = composer(new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://posttofeed")));
		((Spinner) composer.findViewById(R.id.privacy_selector)).setSelection(4);
		Launch.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
		// The first list entry is chosen. Its id then appears as the allow value of the stored
		// CUSTOM privacy.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		post(composer, "Close friends only");

		assertEquals("Close friends only", newest("100").getString("message"));
		// The comparison is on whole strings, so it also depends on the key order in which the
		// server stores the privacy JSON.
		assertEquals("{\"friends\":\"SOME_FRIENDS\",\"allow\":\"900\",\"value\":\"CUSTOM\"}",
				newest("100").getString("privacy"));
	}

	@Test
	public void aFriendPickedAsTheTargetGetsThePostOnTheirWall() throws Exception {
		Activity composer = composer(new Intent("uk.co.senab.blueNotify.action.POST_FEED"));
		// The target button opens a choice dialog, and item 1 leads to the friend picker, which is
		// started for a result.
		composer.findViewById(R.id.user_id_button).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent pick = shadowOf(composer).getNextStartedActivityForResult().intent;
		// Robolectric only records the started activity, so the picker is launched here by hand
		// and its result is handed back with receiveResult below.
		final Activity picker = Launch.start(new Intent(pick));
		final GridView grid = (GridView) picker.findViewById(R.id.gridview);
		Launch.await(() -> FriendsTest.names(grid).contains("Bob Baker"));
		// The grid position is looked up by name, so the click lands on the right cell whatever
		// the friends' order.
		int bob = FriendsTest.names(grid).indexOf("Bob Baker");
		grid.performItemClick(null, bob, bob);
		shadowOf(composer).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		// Once the result comes back, the target button shows the picked friend's name.
		assertEquals("Bob Baker", ((Button) composer.findViewById(R.id.user_id_button)).getText().toString());
		// the code's way to a friend's wall is Facebook's feed dialog, here the stand-in's; the post button goes on
		WebView dialog = (WebView) Launch.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
		// The address the WebView loaded carries the feed dialog address in its next parameter,
		// and that address must name target 101.
		String next = Uri.parse(shadowOf(dialog).getLastLoadedUrl()).getQueryParameter("next");
		assertTrue(next, next.startsWith(server.getUrl() + "dialog/feed?") && next.contains("to=101"));
		post(composer, "Happy birthday Bob");
		assertEquals("Happy birthday Bob", newest("101").getString("message"));
		// The post lands on the friend's wall (101) but is authored by user 100.
		assertEquals("100", newest("101").getJSONObject("from").getString("id"));
	}

	@Test
	public void anEmptyStatusIsRefusedAndTheComposerStaysOpen() throws Exception {
		// The feed size is counted before the composer opens, so an unchanged count shows that
		// nothing was posted.
		int before = server.edge("100", "feed").size();
		Activity composer = composer(new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://posttofeed")));
		post(composer, "");

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.facebook_post_failed),
				ShadowToast.getTextOfLatestToast());
		// A refused post leaves the composer open.
		assertFalse(composer.isFinishing());
		assertEquals(before, server.edge("100", "feed").size());
	}

	@Test
	public void sharedTextWithALinkIsPostedAsThatLink() throws Exception {
		Activity composer = composer(new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "Good read http://news.example/story")
				.putExtra(Intent.EXTRA_SUBJECT, "The story"));
		// The composer splits the shared text: the URL goes to the link field and the rest stays
		// as the message. The test posts that prefilled message unchanged.
		assertEquals("http://news.example/story", ((TextView) composer.findViewById(R.id.linkURL)).getText().toString());
		post(composer, ((TextView) composer.findViewById(R.id.linkMessageValue)).getText().toString());

		JSONObject link = newest("100");
		assertEquals("Good read", link.getString("message"));
		assertEquals("http://news.example/story", link.getString("link"));
		// The shared subject becomes the link's name.
		assertEquals("The story", link.getString("name"));
	}

	@Test
	public void aPostOnAManagedPageIsPostedAsThePage() throws Exception {
		// These extras set the target to page 201 and the post-to type to 3, with no picker
		// involved.
		Activity composer = composer(new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://posttofeed"))
				.putExtra("extra_result_friend_id", "201").putExtra("extra_result_friend_name", "Alice's Bakery")
				.putExtra("extra_result_post_to_type", 3));
		post(composer, "Fresh bread at nine");

		assertEquals("Fresh bread at nine", newest("201").getString("message"));
		// The from id equals the page id, so the post was made as the page and not as user 100.
		assertEquals("201", newest("201").getJSONObject("from").getString("id"));
	}
}
