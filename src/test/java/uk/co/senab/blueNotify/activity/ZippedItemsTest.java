/*
 * Checks muting a person end to end. The muted items screen adds a person through the friend
 * picker and removes them with the row's remove image. After each step bobsPostMuted builds a
 * FacebookService for the active account, fetches a stream page and tests the friend's post
 * against the zipped item map. The mute therefore shows through service calls, not through the
 * screen.
 */
package uk.co.senab.blueNotify.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.facebook.android.server.FacebookServer;
import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountManager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import uk.co.senab.blueNotify.Launch;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.fragments.ZippedListFragment;
import uk.co.senab.blueNotify.model.Post;
import uk.co.senab.blueNotify.model.ZippedItem;
import uk.co.senab.blueNotify.services.FacebookService;

/**
 * Muted ("zipped") people: muted from the muted items screen, matched by the news feed's mute rule, unmuted again.
 */
@RunWith(RobolectricTestRunner.class)
public class ZippedItemsTest {

	private FacebookServer server;
	private Account2 account;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void signIn() throws Exception {
		server = Launch.startSignedIn();
		account = AccountManager2.getActiveAccount(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopServer() throws Exception {
		Launch.stopWhenQuiet(server);
	}

	/** Whether the news feed's mute rule (StreamListFragment's: people and apps) matches Bob's post. */
	private boolean bobsPostMuted() {
		// Builds the service directly, so the match runs without any screen.
		FacebookService service = new FacebookService(app, account, null);
		for (Post post : service.getStreamPage(true, null).getPosts()) {
			if ("Anyone up for a run tomorrow?".equals(post.getMessage())) {
				// Types 1 and 0 are what the method comment calls people and apps; type 1 is also
				// the argument of the people list found below.
				return post.matchesItem(service.getZippedItemMapForIds(new int[] { 1, 0 }));
			}
		}
		throw new AssertionError("Bob's post is not in the feed");
	}

	@Test
	public void aPersonMutedFromTheMutedItemsScreenIsMatchedInTheFeedUntilUnmuted() throws Exception {
		Activity zipped = Launch.start(new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://zippeditems")));
		ZippedListFragment people = null;
		for (Fragment f : zipped.getFragmentManager().getFragments()) {
			// Keeps the fragment whose type argument is 1; if several match, the last one wins.
			if (f instanceof ZippedListFragment && f.getArguments().getInt("type") == 1) {
				people = (ZippedListFragment) f;
			}
		}
		final ListView list = people.getListView();
		// With no one muted, the single row is the picker row.
		Launch.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertFalse(bobsPostMuted());

		// the last row picks friends to mute
		list.getAdapter().getView(0, null, list).performClick();
		// The click starts the picker for a result; the result is then delivered by hand with the
		// friend's id and name extras.
		IntentForResult pick = shadowOf(zipped).getNextStartedActivityForResult();
		assertEquals("fplus://pickfriends", pick.intent.getDataString());
		shadowOf(zipped).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
				.putExtra("extra_result_friend_id", "101").putExtra("extra_result_friend_name", "Bob Baker"));
		// Two rows: the new person, then the picker row.
		Launch.await(() -> list.getAdapter().getCount() == 2);

		ListAdapter rows = list.getAdapter();
		assertEquals("Bob Baker", ((ZippedItem) rows.getItem(0)).getName());
		// The feed's rule now matches the friend's post.
		assertTrue(bobsPostMuted());

		// Removing the person's row brings the count back to 1 and the post no longer matches.
		rows.getView(0, null, list).findViewById(R.id.remove_image).performClick();
		Launch.await(() -> list.getAdapter().getCount() == 1);
		assertFalse(bobsPostMuted());
	}
}
