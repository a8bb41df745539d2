/*
 * The test works from a fresh install, a local FacebookServer (reached through
 * Facebook.URL_PROPERTY) and a contacts provider registered under the contacts authority. It logs
 * in through the launcher and login activities, which adds the Android account. It then runs a
 * contacts sync through the sync adapter service's binder and reads the account's raw contacts and
 * data rows back through the content resolver. After a server-side edit, a second sync must update
 * the rows. Finally, the settings screen's remove action must empty them.
 */
package uk.co.senab.blueNotify.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Process;
import android.preference.Preference;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.facebook.android.Facebook;
import com.facebook.android.server.FacebookServer;

import fplus.stub.ContactsProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

import uk.co.senab.blueNotify.Launch;
import uk.co.senab.blueNotify.activity.MainPreferenceActivity;

@RunWith(RobolectricTestRunner.class)
public class ContactsSyncTest {

	private FacebookServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Launch.freshInstall();
		server = FacebookServer.start();
		System.setProperty(Facebook.URL_PROPERTY, server.getUrl());
		// Registering the provider here makes ContactsContract URIs, used both by the sync adapter
		// and by contacts() below, resolve to it.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
	}

	@After
	public void tearDown() throws Exception {
		Launch.stopWhenQuiet(server);
	}

	@Test
	public void aSyncWritesTheFriendsAsContactsOfTheAccountAndASecondSyncUpdatesThem() throws Exception {
		// logging in adds the Android account of the app's type
		Activity home = Launch.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// The login screen is the activity the home screen started, taken from its
		// started-activity queue.
		Activity login = Launch.start(shadowOf(home).getNextStartedActivity());
		Launch.logIn("alice");
		// Login finishes asynchronously, so the test waits for the activity to finish before
		// looking for the account.
		Launch.await(() -> login.isFinishing());
		Account[] accounts = AccountManager.get(app).getAccountsByType("com.handmark.friendcaster.pro.account");
		assertEquals(1, accounts.length);
		assertEquals("Alice Archer", accounts[0].name);

		sync(accounts[0]);
		// Carol's birthday row carries the current year, so that part of the expected string is
		// built from the clock rather than fixed.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// the user and her friends
		assertEquals("{100=[Alice Archer, Profile Alice Archer, 1985-04-12, photo], 101=[Bob Baker, Profile Bob Baker, 1983-07-21, photo], 102=[Carol Cooper, Profile Carol Cooper, "
				+ year + "-02-02, photo]}", contacts(accounts[0].name).toString());

		// The server's record for user 101 changes first_name and name. The expectation below
		// shows the name row following the change while the profile row keeps its earlier text.
		server.get("101").put("first_name", "Robert").put("name", "Robert Baker");
		sync(accounts[0]);
		assertEquals("[Robert Baker, Profile Bob Baker, 1983-07-21, photo]", contacts(accounts[0].name).get("101").toString());

		// the settings remove them
		MainPreferenceActivity settings = Robolectric.setupActivity(MainPreferenceActivity.class);
		Preference remove = settings.findPreference("pref_remove_contacts");
		// The click listener is called directly rather than through a tap. The removal is then
		// awaited, since it completes later.
		remove.getOnPreferenceClickListener().onPreferenceClick(remove);
		Launch.await(() -> contacts(accounts[0].name).isEmpty());
		assertEquals("{}", contacts(accounts[0].name).toString());
	}

	/** Runs a contacts sync as the sync framework does: through the binder of the sync adapter service. */
	private void sync(Account account) throws Exception {
		Intent intent = new Intent("android.content.SyncAdapter");
		// The service is built and created with the sync adapter intent, and the binder it returns
		// is wrapped as an ISyncAdapter proxy, as the framework would do.
		ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(
				Robolectric.buildService(ContactsSyncAdapterService.class, intent).create().get().onBind(intent));
		final CountDownLatch done = new CountDownLatch(1);
		// Binder.getCallingUid now reports the system uid to code under test, as when the sync
		// framework itself calls the adapter.
		ShadowBinder.setCallingUid(Process.SYSTEM_UID);
		// The sync can finish after startSync returns, so completion is signalled only through
		// onFinished counting down the latch.
		adapter.startSync(new ISyncContext.Stub() {
			@Override
			public void sendHeartbeat() {
			}

			@Override
			public void onFinished(SyncResult result) {
				done.countDown();
			}
		}, ContactsContract.AUTHORITY, account, new Bundle());
		// If the sync has not finished within 20 seconds, await returns false and the assertion
		// fails.
		assertTrue(done.await(20, TimeUnit.SECONDS));
	}

	/** The account's raw contacts by source id, each with its data rows: name, birthday, photo and profile. */
	private Map<String, List<String>> contacts(String accountName) {
		// A TreeMap orders the source ids as strings ("100" before "101" before "102"), so
		// toString gives a stable order to compare against.
		Map<String, List<String>> contacts = new TreeMap<String, List<String>>();
		// The query parameters limit the raw contacts to this account name and the app's account
		// type.
		Cursor raw = app.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI.buildUpon()
				.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_NAME, accountName)
				.appendQueryParameter(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.handmark.friendcaster.pro.account")
				.build(), new String[] { "_id", "sourceid" }, null, null, null);
		while (raw.moveToNext()) {
			List<String> rows = new ArrayList<String>();
			// Data rows are sorted by _id, so each list keeps the order in which the rows were
			// inserted.
			Cursor data = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
					new String[] { "mimetype", "data1", "data2", "data3", "data15" }, "raw_contact_id=?",
					new String[] { raw.getString(0) }, "_id");
			while (data.moveToNext()) {
				String mimetype = data.getString(0);
				if (mimetype.equals(StructuredName.CONTENT_ITEM_TYPE)) {
					// A name row is shown as data2 and data3 (given and family name) joined by a
					// space.
					rows.add(data.getString(2) + " " + data.getString(3));
				} else if (mimetype.equals(Event.CONTENT_ITEM_TYPE)) {
					// For an event row, data1 holds the date, for example 1985-04-12.
					rows.add(data.getString(1));
				} else if (mimetype.equals(Photo.CONTENT_ITEM_TYPE)) {
					// The photo is reported only as present or absent by its blob length, not by
					// its content.
					rows.add(data.getBlob(4).length > 0 ? "photo" : "no photo");
				} else {
					// Any other mimetype, such as the profile row, is shown as data2 and data3
					// joined by a space.
					rows.add(data.getString(2) + " " + data.getString(3));
				}
			}
			data.close();
			// The list is keyed by sourceid, the user's id on the server.
			contacts.put(raw.getString(1), rows);
		}
		raw.close();
		return contacts;
	}
}
