/*
 * Runs the app's start as a user would, with a Facebook server and a ConfigServer whose URLs the
 * app reads from system properties. Each FacebookIntentRequestService intent the start queues is
 * then run by hand. One test serves a newer version code and an ad config, then checks the config
 * in use, its copy in the ad_config file, update notification 4541 and the saved locale. The other
 * serves the same version and starts the app twice, expecting no notification and only one ad
 * config request.
 */
package uk.co.senab.blueNotify.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.facebook.android.Facebook;
import com.facebook.android.server.FacebookServer;
import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountDatabase2;
import com.handmark.friendcaster.account.AccountManager2;

import fplus.stub.ConfigServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.FPlusApplication;
import uk.co.senab.blueNotify.Launch;
import uk.co.senab.blueNotify.config.AppConfig;

/**
 * The checks the app makes at its start: the ad config, the update check and the account's locale.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookIntentRequestServiceTest {

	/**
	 * Served as the ad config; the test reads back its pro_app, c2dm_app and default_refresh_type
	 * fields.
	 */
	private static final String AD_CONFIG = "{\"refresh_rate\": 60, \"show_hide_button\": true,"
			+ " \"phones\": {\"usa\": \"smaato\", \"row\": \"admarvel\"}, \"tablets\": {\"usa\": \"admarvel\", \"row\": \"admarvel\"},"
			+ " \"api\": {\"pro_app\": \"pro-secret\", \"c2dm_app\": \"push-secret\"}, \"default_refresh_type\": \"c2dm\"}";

	private final Application app = RuntimeEnvironment.getApplication();
	private FacebookServer facebook;
	private ConfigServer config;

	@Before
	public void setUp() throws Exception {
		Launch.freshInstall();
		facebook = FacebookServer.start();
		System.setProperty(Facebook.URL_PROPERTY, facebook.getUrl());
		config = new ConfigServer();
		System.setProperty("fplus.config.url", config.getUrl());
		System.setProperty("fplus.updates.url", config.getUrl());
		// The stored token comes from the Facebook server's login, so the locale request at start
		// is authorised.
		Account2.saveAccount(AccountDatabase2.getDatabase(app), new Account2("100", "Alice Archer", facebook.login("alice"), 0L));
		AccountDatabase2.release();
		AccountManager2.setActiveAccount(app, AccountManager2.getAccountById(app, "100"));
	}

	@After
	public void tearDown() {
		System.clearProperty("fplus.config.url");
		System.clearProperty("fplus.updates.url");
		config.stop();
		facebook.stop();
	}

	/** Starts the app, and runs the services its start asks for. */
	private List<String> startApp() throws Exception {
		// The launch intent for the app's own package opens its main activity, whose start queues
		// the service intents.
		Launch.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		List<String> actions = new ArrayList<String>();
		// Drains every queued service start; starts for other services are consumed and skipped,
		// and each FacebookIntentRequestService intent runs synchronously in a new service before
		// the next is read, so the returned actions are in start order.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			if (intent.getComponent().getClassName().equals(FacebookIntentRequestService.class.getName())) {
				actions.add(intent.getAction());
				Robolectric.setupService(FacebookIntentRequestService.class).onHandleIntent(intent);
			}
		}
		return actions;
	}

	@Test
	public void theStartFetchesTheAdConfigAnnouncesANewerVersionAndKeepsTheLocale() throws Exception {
		config.adConfig = AD_CONFIG;
		// One above the installed code, for example 5 installed and 6 served, so an update is
		// announced.
		config.latestVersion = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode + 1;

		// The three actions must arrive in exactly this order.
		assertEquals("[uk.co.senab.blueNotify.APP_UPDATE_CHECK, uk.co.senab.blueNotify.FETCH_AD_CONFIG,"
				+ " uk.co.senab.blueNotify.GET_LOCALE]", startApp().toString());

		// the ad config is in use, and stored for the next start
		assertEquals("pro-secret", ((FPlusApplication) app).getAppConfig().getProApp());
		// Parsing the saved file shows the config was stored, not just held in memory.
		AppConfig stored = AppConfig.parse(AppHelper.readFileAsString(app, "ad_config"));
		assertEquals("push-secret", stored.getC2dmApp());
		assertEquals("c2dm", stored.getDefaultRefreshType());

		Notification update = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(4541);
		assertEquals("FPlus update available", shadowOf(update).getContentTitle().toString());
		// The account's saved locale is en_GB after the start.
		assertEquals("en_GB", AccountManager2.getActiveAccount(app).getPreferences(app).getString("pref_facebook_locale", null));
	}

	@Test
	public void theSameVersionPostsNothingAndAFreshAdConfigIsNotFetchedAgain() throws Exception {
		config.adConfig = AD_CONFIG;
		// The served version equals the installed one, so no update notification is expected.
		config.latestVersion = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;

		startApp();
		startApp();

		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4541));
		// Two starts give three requests: the version check runs on each start, while the ad
		// config is fetched only on the first.
		assertEquals("[/flow_latest, /ad_config.json, /flow_latest]", config.requests.toString());
	}
}
