/*
 * Each test puts mail on a local GmailServer, sends the new-mail broadcast for the account, and
 * then runs GmailIntentService on the intent the receiver started. It then checks the server's
 * mail and the app's broadcasts. setUp stores account 100 and points the fplus.gmail.url property
 * at the server. tearDown clears that property and stops the server. The two tests differ in where
 * the password comes from: the stored preferences in the first, the settings screen in the second.
 */
package uk.co.senab.blueNotify.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;

import com.googlecode.alrovia.server.GmailServer;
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

import uk.co.senab.blueNotify.activity.MainPreferenceActivity;

@RunWith(RobolectricTestRunner.class)
public class GmailIntentServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private GmailServer gmail;

	@Before
	public void setUp() throws Exception {
		gmail = new GmailServer("alice@example.org", "secret");
		System.setProperty("fplus.gmail.url", gmail.getUrl());
		Account2.saveAccount(AccountDatabase2.getDatabase(app), new Account2("100", "Alice Archer", "token-a", 0L));
		AccountDatabase2.release();
		// The preferences of account 100 pick the gmail refresh and hold the same address and
		// password the server was created with.
		AccountManager2.getAccountById(app, "100").getPreferences(app).edit().putString("pref_refresh_type", "gmail")
				.putString("pref_gmail_account", "alice@example.org").putString("pref_gmail_account_pwd", "secret")
				.commit();
	}

	@After
	public void tearDown() throws Exception {
		System.clearProperty("fplus.gmail.url");
		gmail.stop();
	}

	@Test
	public void aFacebookMailStartsTheRefreshAndIsMarkedReadAndOtherMailIsLeftAlone() {
		// There are two unread mails: one from a facebookmail.com sender, which should trigger
		// work, and one from another sender, which must stay untouched.
		GmailServer.Mail facebook = gmail.deliver("notification+abc@facebookmail.com", "Bob commented on your post");
		GmailServer.Mail other = gmail.deliver("carol@example.org", "Lunch?");

		newMail();
		// Exactly one sync broadcast was sent, and its data URI carries request 2101 and account
		// id 100.
		assertEquals("[fplus://wservice?request=2101&accountid=100]", refreshes().toString());
		// The Java literal is the IMAP flag \Seen, so the Facebook mail is now marked read.
		assertTrue(facebook.flags.contains("\\Seen"));
		assertEquals("[]", other.flags.toString());

		// only the other sender's mail is unread: no refresh
		newMail();
		// refreshes() lists every sync broadcast since the test began, so a second refresh would
		// make this 2.
		assertEquals(1, refreshes().size());
		assertEquals("[]", other.flags.toString());
	}

	@Test
	public void thePasswordAndTheTrashChoiceSetInTheSettingsTrashTheFacebookMail() {
		AccountManager2.setActiveAccount(app, AccountManager2.getAccountById(app, "100"));
		// With the stored password removed, only the settings edits below can supply it to the
		// service.
		AccountManager2.getActiveAccount(app).getPreferences(app).edit().remove("pref_gmail_account_pwd").commit();
		MainPreferenceActivity settings = Robolectric.setupActivity(MainPreferenceActivity.class);
		((EditTextPreference) settings.findPreference("pref_gmail_account_pwd")).setText("secret");
		((CheckBoxPreference) settings.findPreference("pref_gmail_trash")).setChecked(true);

		gmail.deliver("notification+abc@facebookmail.com", "Bob commented on your post");
		newMail();
		assertEquals("Bob commented on your post", gmail.mailbox("[Gmail]/Trash").get(0).subject);
	}

	/**
	 * Gmail's new-mail broadcast for the account (without its content://gmail-ls URI: the host registers manifest
	 * receivers by their actions only); runs the service the receiver starts.
	 */
	private void newMail() {
		app.sendBroadcast(new Intent("android.intent.action.PROVIDER_CHANGED").putExtra("account", "alice@example.org")
				.putExtra("count", 2));
		// Running the queued work delivers the broadcast to the manifest receiver, which starts
		// the service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		// onHandleIntent is called directly on the test thread, so the service's work has finished
		// when newMail returns.
		Robolectric.setupService(GmailIntentService.class).onHandleIntent(started);
	}

	private List<String> refreshes() {
		List<String> uris = new ArrayList<String>();
		// Only ACTION_SYNC broadcasts are kept, as their data strings, in the order they were
		// sent.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (Intent.ACTION_SYNC.equals(sent.getAction())) {
				uris.add(sent.getDataString());
			}
		}
		return uris;
	}
}
