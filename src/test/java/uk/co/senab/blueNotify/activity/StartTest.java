/*
 * Covers the path from a fresh install through login to the dashboard, against a FacebookServer
 * started with no account. Setup clears AccountManager2's cached account statics by reflection and
 * points Facebook.URL_PROPERTY at the server, so each test begins with no active account. The
 * tests then drive the launcher, the two login flows, the dashboard and the licence check. They
 * read the next started activity, the stored accounts, and the alarms Robolectric recorded.
 */
package uk.co.senab.blueNotify.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.facebook.android.Facebook;
import com.facebook.android.server.FacebookServer;
import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountDatabase2;
import com.handmark.friendcaster.account.AccountManager2;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import uk.co.senab.blueNotify.Launch;
import uk.co.senab.blueNotify.R;

/**
 * The start: launcher, login through the Facebook stand-in, the dashboard and the licence check.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private FacebookServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		// the active account is kept in a static for the process; each test starts as a fresh install
		for (String cached : new String[] { "activeAccount", "defaultAccount" }) {
			// Reflection is needed because the fields are private statics; set(null, null) clears
			// a static field, which needs no instance.
			Field field = AccountManager2.class.getDeclaredField(cached);
			field.setAccessible(true);
			field.set(null, null);
		}
		server = FacebookServer.start();
		// Set before any activity starts, so the first request a screen makes already sees this
		// URL.
		System.setProperty(Facebook.URL_PROPERTY, server.getUrl());
	}

	@After
	public void stopServer() throws Exception {
		Launch.stopWhenQuiet(server);
	}

	private static String screen(Intent intent) {
		// Resolves the intent through the package manager, so implicit intents such as the login
		// action name the class their filter declares.
		return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
	}

	@Test
	public void aFreshInstallLaunchesToTheLoginScreen() throws Exception {
		Activity home = Launch.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

		assertEquals(HomeActivity.class, home.getClass());
		// With no account, home finishes itself and forwards to login.
		assertTrue(home.isFinishing());
		assertEquals(LoginActivity.class.getName(), screen(shadowOf(home).getNextStartedActivity()));
	}

	@Test
	public void loggingInSavesTheAccountAndTheDashboardIconsOpenTheirScreens() throws Exception {
		final Activity login = Launch.start(new Intent("uk.co.senab.blueNotify.action.LOGIN"));
		Launch.logIn("alice");
		// The login completes asynchronously; the screen finishing marks the end.
		Launch.await(() -> login.isFinishing());

		Account2 account = AccountManager2.getActiveAccount(app);
		assertEquals("100", account.getUserId());
		assertEquals("Alice Archer", account.getUserName());
		assertTrue(account.isLoggedIn());
		Intent stream = shadowOf(login).getNextStartedActivity();
		assertEquals("fplus://stream", stream.getDataString());
		// The STARTUP extra marks this stream opening as the one that follows login.
		assertTrue(stream.getBooleanExtra("STARTUP", false));
		// the polling, birthday and contacts sync alarms, as after a reboot
		Set<String> alarms = new TreeSet<String>();
		// Only each alarm's query is kept, in a TreeSet, so the comparison does not depend on the
		// order the alarms were set; exactly three are expected, all for account 100.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getScheduledAlarms()) {
			alarms.add(shadowOf(alarm.operation).getSavedIntent().getData().getQuery());
		}
		assertEquals("[request=2101&accountid=100, request=5451&accountid=100, request=7856&accountid=100]",
				alarms.toString());

		Activity home = Launch.start(new Intent(app, HomeActivity.class));
		// With an account now active, home forwards to the dashboard.
		Activity dashboard = Launch.start(shadowOf(home).getNextStartedActivity());
		assertEquals(PhonesHomeActivity.class, dashboard.getClass());
		GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
		String[] expected = { "StreamActivity", "ProfileActivity", "FriendsActivity", "AlbumsActivity",
				"CheckinsMapActivity", "InboxActivity" };
		for (int i = 0; i < expected.length; i++) {
			// Clicks the first six cells in order; each next started activity must resolve to the
			// class at the same index.
			grid.performItemClick(null, i, i);
			assertEquals("uk.co.senab.blueNotify.activity." + expected[i],
					screen(shadowOf(dashboard).getNextStartedActivity()));
		}
	}

	@Test
	public void anAccountWhoseSessionEndedLogsInAgainUnderItsOwnId() throws Exception {
		// Stores an account for id 100 before any screen runs, so the no-UI login below has an
		// existing account to log in again.
		Account2.saveAccount(AccountDatabase2.getDatabase(app), new Account2("100", "Alice Archer", "old", 1L));
		AccountDatabase2.release();

		Activity login = Launch.start(new Intent("uk.co.senab.blueNotify.action.LOGIN_NO_UI")
				.putExtra("account_login_id", "100"));
		// The dialog shows at once, before the login has completed.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Launch.logIn("alice");
		Launch.await(() -> login.isFinishing());

		// One account after login shows that id 100 was updated rather than added a second time.
		assertEquals(1L, AccountManager2.getAccountCount(app));
		assertTrue(AccountManager2.getAccountById(app, "100").isLoggedIn());
	}

	@Test
	public void theRefusedLicenceShowsItsDialogAndLeavingItFinishesTheScreen() throws Exception {
		Account2.saveAccount(AccountDatabase2.getDatabase(app), new Account2("100", "Alice Archer", server.login("alice"), 0L));
		AccountDatabase2.release();
		// Made active directly, without the login screen.
		AccountManager2.setActiveAccount(app, AccountManager2.getAccountById(app, "100"));

		Activity dashboard = Launch.start(new Intent(app, PhonesHomeActivity.class));

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertEquals(app.getString(R.string.license_title), shadowOf(dialog).getTitle());
		// The screen stays open while the dialog shows; dismissing it and running the main looper
		// finishes it.
		assertFalse(dashboard.isFinishing());
		dialog.dismiss();
		Launch.idle();
		assertTrue(dashboard.isFinishing());
	}
}
