/*
 * Covers C2DMService and the push registration around it, against a PushServer whose URL reaches
 * the app through the fplus.push.url property. setUp saves one account with id 100 and makes it
 * both active and default, so preferences and broadcasts are tied to it. The tests deliver GCM
 * broadcasts to the app and run the service intent the receiver starts by hand through
 * handleRegistration. They then check the push server's registrations, the account's preferences,
 * toasts, and the activities or services started next.
 */
package uk.co.senab.blueNotify.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListView;

import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountDatabase2;
import com.handmark.friendcaster.account.AccountManager2;

import fplus.stub.PushServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.blueNotify.GcmHelper;
import uk.co.senab.blueNotify.Launch;
import uk.co.senab.blueNotify.activity.C2DMFollowActivity;
import uk.co.senab.blueNotify.activity.MainPreferenceActivity;

@RunWith(RobolectricTestRunner.class)
public class C2DMServiceTest {

	private Application app;
	private PushServer push;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		push = new PushServer();
		System.setProperty("fplus.push.url", push.getUrl());
		Account2.saveAccount(AccountDatabase2.getDatabase(app), new Account2("100", "Alice Archer", "token-a", 0L));
		AccountDatabase2.release();
		AccountManager2.setActiveAccount(app, AccountManager2.getAccountById(app, "100"));
		AccountManager2.setDefaultAccount(app, AccountManager2.getAccountById(app, "100"));
	}

	@After
	public void tearDown() {
		// Cleared after each test so a later test does not reach this stopped server.
		System.clearProperty("fplus.push.url");
		push.stop();
	}

	@Test
	public void aPushMessageStartsTheNotificationsSync() {
		// The category must be the app's package for the receiver to match, as GCM addresses it;
		// collapse_key notification is the message kind this test sends.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("collapse_key", "notification"));
		shadowOf(Looper.getMainLooper()).idle();

		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the last broadcast is checked; it must carry request 2101 for account 100.
		assertEquals("fplus://wservice?request=2101&accountid=100", sent.get(sent.size() - 1).getDataString());
	}

	@Test
	public void aRegistrationIsKeptAliveAndRenewedWhenThePushServerLosesIt() {
		SharedPreferences prefs = AccountManager2.getActiveAccount(app).getPreferences(app);

		// The registration id reg-1 should end up stored on the push server under device1, and the
		// same uid in the account's preferences.
		handleRegistration(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
		assertEquals("device1", push.registrations.get("reg-1"));
		assertEquals("device1", prefs.getString("pref_c2dm_device_uid", null));
		assertEquals("c2dm", prefs.getString("pref_refresh_type", null));
		assertEquals("Push notifications are on.", ShadowToast.getTextOfLatestToast());

		// the keep-alive finds the device registered: nothing to do
		C2DMService service = Robolectric.setupService(C2DMService.class);
		service.onHandleIntent(new Intent().putExtra("method", "method_heartbeat"));
		// No service start means the heartbeat found the registration and did not ask GCM again.
		assertNull(shadowOf(app).getNextStartedService());

		// the server has lost it: the device registers with GCM again
		push.registrations.clear();
		service.onHandleIntent(new Intent().putExtra("method", "method_heartbeat"));
		assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());
		// A nonzero value, read with 0 as the default, shows the heartbeat time was saved.
		assertFalse(prefs.getLong("pref_c2dm_last_heartbeat", 0) == 0);
	}

	@Test
	public void aRegistrationRefusedByThePushServerFallsBackToPolling() {
		// With accepting false, the push server refuses the registration sent next.
		push.accepting = false;
		handleRegistration(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-2"));

		assertEquals(C2DMFollowActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(GcmHelper.getRegistrationId(app));
		// No refresh type is saved, so the account stays on polling.
		assertNull(AccountManager2.getActiveAccount(app).getPreferences(app).getString("pref_refresh_type", null));
	}

	@Test
	public void pushChosenInTheSettingsAsksGcmForARegistrationOnTheLogin() throws Exception {
		MainPreferenceActivity settings = Robolectric.setupActivity(MainPreferenceActivity.class);
		Preference check = settings.findPreference("check_c2dm");
		check.getOnPreferenceClickListener().onPreferenceClick(check);
		ListPreference refreshType = (ListPreference) settings.findPreference("pref_refresh_type");
		// The refresh type list is filled later, so the test waits for all four entries before
		// picking index 1.
		Launch.await(() -> refreshType.getEntryValues().length == 4);
		refreshType.getOnPreferenceChangeListener().onPreferenceChange(refreshType, refreshType.getEntryValues()[1]);

		// the login screen opens; the account is picked there
		Activity login = Launch.start(shadowOf(settings).getNextStartedActivity());
		((ListView) login.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
		Intent register;
		// Drains started services until a REGISTER appears; if none is queued,
		// getNextStartedService returns null and getAction throws NullPointerException, failing
		// the test instead of looping forever.
		while (!"com.google.android.c2dm.intent.REGISTER".equals((register = shadowOf(app).getNextStartedService()).getAction())) {
		}
		// The REGISTER request is addressed to the GCM framework package.
		assertEquals("com.google.android.gsf", register.getPackage());
		assertEquals("YOUR_GCM_SENDER_ID", register.getStringExtra("sender"));
	}

	/** Delivers GCM's registration broadcast, and runs the service that the receiver starts. */
	private void handleRegistration(Intent registration) {
		// addCategory changes the given intent and returns it, so the broadcast carries the app's
		// package as its category.
		app.sendBroadcast(registration.addCategory(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		// A new service instance runs the exact intent the receiver started.
		Robolectric.setupService(C2DMService.class).onHandleIntent(started);
		// Idles again so toasts and other work posted by the service are done before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
