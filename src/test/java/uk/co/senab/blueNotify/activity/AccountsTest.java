/*
 * Tests the accounts screen, which is reached through the uk.co.senab.blueNotify.action.LOGIN
 * intent. Each test starts signed in as Alice with a local FacebookServer running. On that screen,
 * long-clicking a row offers log out and remove, and a plain click switches accounts. Afterwards
 * the tests check the stored and active accounts, the requests the server received, the service's
 * check-ins and the stream screen's feed. They also check that an account's own preferences go
 * when the account is removed.
 */
package uk.co.senab.blueNotify.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ListView;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import uk.co.senab.blueNotify.Launch;
import uk.co.senab.blueNotify.model.Checkin;
import uk.co.senab.blueNotify.services.FacebookRequestService;

/**
 * The accounts screen: switching to an account, logging one out, removing one.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	private FacebookServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void signIn() throws Exception {
		server = Launch.startSignedIn();
	}

	@After
	public void stopServer() throws Exception {
		// Waits until the server has had no request for half a second before stopping it, so
		// background requests from this test do not fail in the next.
		Launch.stopWhenQuiet(server);
	}

	/** Opens the accounts screen and picks the action (0 log out, 1 remove) on the account's row. */
	private Activity act(String userName, int action) throws Exception {
		Activity accounts = Launch.start(new Intent("uk.co.senab.blueNotify.action.LOGIN"));
		ListView list = (ListView) accounts.findViewById(android.R.id.list);
		int row = 0;
		// The adapter's items are the user names, so the row is found by comparing each item to
		// userName.
		while (!list.getAdapter().getItem(row).equals(userName)) {
			row++;
		}
		// Calling the long-click listener directly, with the row as both position and id, opens
		// the action dialog.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(action);
		// Waits until the chosen action has closed the dialog.
		Launch.await(() -> !ShadowDialog.getLatestDialog().isShowing());
		return accounts;
	}

	@Test
	public void loggingOutEndsTheSessionAndTheNextStartAsksForALogin() throws Exception {
		act("Alice Archer", 0);

		// The account stays stored but is no longer logged in, and the server has seen the session
		// expired.
		assertFalse(AccountManager2.getAccountById(app, "100").isLoggedIn());
		assertTrue(server.requests().toString().contains("auth.expireSession"));
		// A new start from the launcher then leads to LoginActivity, which is checked by resolving
		// the intent the home screen started.
		Activity home = Launch.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		assertEquals(LoginActivity.class.getName(), app.getPackageManager()
				.resolveActivity(shadowOf(home).getNextStartedActivity(), 0).activityInfo.name);
	}

	@Test
	public void switchingToAnotherAccountMovesTheRunningServiceToIt() throws Exception {
		Account2.saveAccount(AccountDatabase2.getDatabase(app), new Account2("101", "Bob Baker", server.login("bob"), 0L));
		AccountDatabase2.release();
		// the service the screens bind
		FacebookRequestService service = Launch.serveRequests();
		assertFalse(authors(service).contains("Dave Dawson"));

		Activity accounts = Launch.start(new Intent("uk.co.senab.blueNotify.action.LOGIN"));
		ListView list = (ListView) accounts.findViewById(android.R.id.list);
		// Clicking row 1 switches to Bob, as the check on the active account confirms.
		list.performItemClick(null, 1, 1);
		Launch.idle();

		assertEquals("101", AccountManager2.getActiveAccount(app).getUserId());
		// Bob's friends' check-ins: Dave is his friend, not Alice's
		assertTrue(authors(service).contains("Dave Dawson"));
		// and his news feed: Dave's posts, not those of the page that only Alice likes
		Activity stream = Launch.start(new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://stream")));
		// The feed loads in the background, so the screen's texts are polled until Dave's post
		// appears.
		Launch.await(() -> Launch.texts(stream.getWindow().getDecorView()).toString().contains("Hello world"));
		String feed = Launch.texts(stream.getWindow().getDecorView()).toString();
		assertTrue(feed, feed.contains("row: Dave Dawson | Hello world"));
		assertFalse(feed, feed.contains("Our autumn menu is here"));
	}

	private static List<String> authors(FacebookRequestService service) {
		List<String> authors = new ArrayList<String>();
		for (Checkin checkin : service.getCheckins(true)) {
			authors.add(checkin.getAuthorName());
		}
		return authors;
	}

	@Test
	public void removingTheSecondOfTwoAccountsLeavesTheFirstActive() throws Exception {
		// Bob logs in second, which makes his account the active one
		Account2 bob = new Account2("101", "Bob Baker", server.login("bob"), 0L);
		Account2.saveAccount(AccountDatabase2.getDatabase(app), bob);
		AccountDatabase2.release();
		// switchTo makes Bob active. The interval written into his own preferences must be gone
		// once his account is removed.
		bob.switchTo(app, false);
		bob.getPreferences(app).edit().putString("pref_interval", "60").commit();

		act("Bob Baker", 1);

		List<Account2> left = AccountManager2.getAccounts(app);
		assertEquals(1, left.size());
		assertEquals("100", left.get(0).getUserId());
		assertEquals("100", AccountManager2.getActiveAccount(app).getUserId());
		assertFalse(bob.getPreferences(app).contains("pref_interval"));
		// The account count kept in the default preferences must have dropped to 1.
		assertEquals(1L, PreferenceManager.getDefaultSharedPreferences(app).getLong("number_of_accounts", 0));
	}
}
