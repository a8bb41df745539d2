/*
 * Walks the setup assistant with Robolectric clicks and checks two outcomes: the values written to
 * the active account's preferences, and what finishing triggers. The first test fires the polling
 * receiver by hand and runs the notification service it starts. It then reads the next alarm to
 * see the chosen interval applied. The second picks a theme, accepts the restart dialog and
 * resolves a theme attribute on the reopened dashboard.
 */
package uk.co.senab.blueNotify.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.Spinner;

import com.facebook.android.server.FacebookServer;
import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountManager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.Launch;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.receivers.WakefulServiceStarter;
import uk.co.senab.blueNotify.services.FacebookNotificationService;

/**
 * The setup assistant: its choices saved in the account's preferences and used by the polling alarm, and a new
 * theme restarting the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupAssistantTest {

	private FacebookServer server;
	private Account2 account;

	@Before
	public void signIn() throws Exception {
		server = Launch.startSignedIn();
		// Read after startSignedIn, so it is the signed-in account whose preferences the assistant
		// writes.
		account = AccountManager2.getActiveAccount(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopServer() throws Exception {
		Launch.stopWhenQuiet(server);
	}

	private static void select(Activity setup, int spinnerId, int position) {
		Spinner spinner = (Spinner) setup.findViewById(spinnerId);
		spinner.setSelection(position);
		// Calls the listener directly, with the position as both position and id, so the
		// activity's handler runs now instead of waiting on the spinner to report the change.
		spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
	}

	@Test
	public void theChoicesLandInThePreferencesAndTheAlarmInterval() throws Exception {
		Activity setup = Launch.start(new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://setupassistant")));
		setup.findViewById(R.id.get_started_button).performClick();
		// Positions 4 and 2 are expected to give a 60-minute polling interval, with message alerts
		// on and birthday and group invite alerts off, as the preference checks below require.
		select(setup, R.id.frequency_spinner, 4);
		select(setup, R.id.notification_type_spinner, 2);
		setup.findViewById(R.id.step1_next_button).performClick();
		setup.findViewById(R.id.step2_done_button).performClick();

		assertTrue(setup.isFinishing());
		// The result extra tells the caller that the preferences changed.
		assertTrue(shadowOf(setup).getResultIntent().getBooleanExtra("prefs_changed", false));
		SharedPreferences prefs = account.getPreferences(setup);
		assertEquals("polling", prefs.getString("pref_refresh_type", null));
		// The interval is kept as a string of minutes; the alarm check below turns 60 into one
		// hour.
		assertEquals("60", prefs.getString("pref_interval", null));
		assertTrue(prefs.getBoolean("pref_alert_messages", false));
		assertFalse(prefs.getBoolean("pref_alert_birthdays", true));
		assertFalse(prefs.getBoolean("pref_group_invites", true));

		// the alarm's next polling run sets the one after an hour on
		Application app = RuntimeEnvironment.getApplication();
		// Builds the intent that the polling alarm carries for request 2101 and account 100, the
		// same query StartTest finds on the scheduled alarm, and hands it to the receiver
		// directly.
		new WakefulServiceStarter().onReceive(app, AppHelper.createSyncIntent(2101, "100"));
		Intent started;
		// Drains started services until the sync one; the condition does the work, so the body is
		// empty.
		while (!Intent.ACTION_SYNC.equals((started = shadowOf(app).getNextStartedService()).getAction())) {
		}
		// Taken before the service runs, so the real trigger time is slightly later; the 30000 ms
		// tolerance covers that gap.
		long now = System.currentTimeMillis();
		Robolectric.buildService(FacebookNotificationService.class, started).create().startCommand(0, 1);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		Launch.await(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
		// 60 minutes × 60000 ms = 3600000 ms after now, within 30 seconds.
		assertEquals(now + 3600000L, shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs(), 30000L);
	}

	@Test
	public void aNewThemeRestartsTheAppInItsStyle() throws Exception {
		Activity setup = Launch.start(new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://setupassistant")));
		// Only the theme changes here; done then shows the restart dialog that the asserts expect.
		setup.findViewById(R.id.radio_button_field_green).performClick();
		setup.findViewById(R.id.step2_done_button).performClick();
		AlertDialog restart = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(setup.getString(R.string.restart_app), shadowOf(restart).getTitle());
		restart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the positive button, so the home intent has been started.
		Launch.idle();

		Intent home = shadowOf(setup).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// CLEAR_TOP makes the relaunch remove the activities above home instead of stacking a new
		// one on them.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		Activity dashboard = Launch.start(shadowOf(Launch.start(home)).getNextStartedActivity());
		TypedValue accent = new TypedValue();
		// With resolveRefs true the attribute is followed through references, so data holds the
		// final colour value compared below.
		dashboard.getTheme().resolveAttribute(R.attr.blueAccentColour, accent, true);
		assertEquals(0xff4c8c2b, accent.data);
	}
}
