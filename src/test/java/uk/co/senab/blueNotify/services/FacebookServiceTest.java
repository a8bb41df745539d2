/*
 * Exercises FacebookService's reads and writes and FacebookRequestService's error reporting
 * against a FacebookServer started before each test, whose URL reaches the library through
 * Facebook.URL_PROPERTY. The first test calls a FacebookService built on a logged-in account. The
 * second saves and activates that account, listens for SHOW_ERROR local broadcasts, and checks the
 * message and requires_login flag for an unknown user and for an expired token.
 */
package uk.co.senab.blueNotify.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.android.Facebook;
import com.facebook.android.server.FacebookServer;
import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountDatabase2;
import com.handmark.friendcaster.account.AccountManager2;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.senab.blueNotify.Launch;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.Post;

/**
 * FacebookService and FacebookRequestService against the Facebook stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookServiceTest {

	private FacebookServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		server = FacebookServer.start();
		System.setProperty(Facebook.URL_PROPERTY, server.getUrl());
	}

	@After
	public void stopServer() throws Exception {
		Launch.stopWhenQuiet(server);
	}

	/**
	 * Keeps post order, so lists of messages can be compared as strings.
	 */
	private static List<String> messages(List<Post> posts) {
		List<String> messages = new ArrayList<String>();
		for (Post post : posts) {
			messages.add(post.getMessage());
		}
		return messages;
	}

	@Test
	public void readsMeTheNewsFeedAndCommentsAndAPostedCommentComesBack() {
		// The token comes from the server's login, so requests made as me are authorised.
		FacebookService service = new FacebookService(app, new Account2("100", "Alice Archer", server.login("alice"),
				0L), null);

		assertEquals("Alice Archer", service.getUser("me").getName());

		List<String> feed = messages(service.getStreamPage(true, null).getPosts());
		// The feed is passed as the failure message, so a failing run shows what was returned.
		assertTrue(feed.toString(), feed.contains("Anyone up for a run tomorrow?"));
		assertFalse(feed.toString(), feed.contains("Hello world"));

		assertEquals(1, service.getComments("102_3", null).getComments().size());
		assertTrue(service.postComment("102_3", null, "Save me one"));
		List<String> comments = messages(service.getComments("102_3", null).getComments());
		// The comment just posted is listed last, after the two existing ones.
		assertEquals("[Made them, delicious, Save me one]", comments.toString());
	}

	@Test
	public void aFailedRequestIsReportedAndAnExpiredTokenAsksForALogin() throws Exception {
		String token = server.login("alice");
		Account2.saveAccount(AccountDatabase2.getDatabase(app), new Account2("100", "Alice Archer", token, 0L));
		AccountDatabase2.release();
		AccountManager2.setActiveAccount(app, AccountManager2.getAccountById(app, "100"));
		final List<Intent> errors = new ArrayList<Intent>();
		// Registered on the LocalBroadcastManager, so only local broadcasts with this action are
		// collected.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				errors.add(intent);
			}
		}, new IntentFilter("uk.co.senab.blueNotify.action.SHOW_ERROR"));
		// setupService runs onCreate, so the service is ready before its methods are called
		// directly.
		FacebookRequestService requests = Robolectric.setupService(FacebookRequestService.class);

		requests.getUser("999");
		// The error broadcast is delivered on the main looper, so it arrives in the list only
		// after idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, errors.size());
		// The default is true, so this passes only if the extra is present and false.
		assertFalse(errors.get(0).getBooleanExtra("requires_login", true));
		assertEquals(app.getString(R.string.error_get_friend), errors.get(0).getStringExtra("error_message"));

		// Expiring the token makes the next request fail authorisation, which should ask for a
		// login.
		server.expire(token);
		requests.getUser("101");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, errors.size());
		// The default is false, so this passes only if the extra is present and true.
		assertTrue(errors.get(1).getBooleanExtra("requires_login", false));
		assertEquals(app.getString(R.string.notification_error_login_required_summary),
				errors.get(1).getStringExtra("error_message"));
	}
}
