package uk.co.senab.blueNotify.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.facebook.android.server.FacebookServer;
import com.handmark.friendcaster.account.AccountManager2;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.Launch;
import uk.co.senab.blueNotify.model.FbNotification;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.dashclock.FPlusDashClockExtension;

/**
 * The alarms' jobs: notifications polling with its status-bar notification, the notifications screen and mark
 * read; the birthday reminders.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookNotificationServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private FacebookServer server;
	private NotificationManager notificationManager;

	@Before
	public void setUp() throws Exception {
		server = Launch.startSignedIn();
		notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void tearDown() throws Exception {
		Launch.stopWhenQuiet(server);
	}

	/** Sends the alarm's broadcast and runs the service that WakefulServiceStarter starts for it. */
	private void runAlarm(int request) throws Exception {
		// The alarm's sync broadcast for account 100, carrying the given request code.
		app.sendBroadcast(AppHelper.createSyncIntent(request, "100"));
		runSync();
	}

	/**
	 * Hands the last broadcast sent to fplus://host to the receivers that the manifest names for it (Robolectric
	 * matches the manifest's receivers by their actions only).
	 */
	private void deliver(String host) throws Exception {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Searches from the newest, so the most recent broadcast to the host is the one delivered.
		for (int i = sent.size() - 1; i >= 0; i--) {
			Intent intent = sent.get(i);
			if (intent.getData() != null && host.equals(intent.getData().getHost())) {
				for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
					((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance()).onReceive(app, intent);
				}
				// Lets the work the receivers posted run before the caller continues.
				Launch.idle();
				return;
			}
		}
		throw new AssertionError("nothing sent to " + host);
	}

	/** Delivers the last sync broadcast and runs the service that it starts. */
	private void runSync() throws Exception {
		deliver("wservice");
		Intent started;
		// Started services before the first ACTION_SYNC are discarded. Only that one runs, after
		// its manifest entry is checked.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (Intent.ACTION_SYNC.equals(started.getAction())) {
				assertEquals(FacebookNotificationService.class.getName(), app.getPackageManager()
						.resolveService(started, 0).serviceInfo.name);
				Robolectric.setupService(FacebookNotificationService.class).onHandleIntent(started);
				Launch.idle();
				return;
			}
		}
		throw new AssertionError("no sync service started");
	}

	private Notification grouped() {
		// The id is the account id's hash plus 4542. For "100" that is 48625 + 4542 = 53167, so
		// each account gets its own notification.
		return shadowOf(notificationManager).getNotification("100".hashCode() + 4542);
	}

	@Test
	public void aPollingRunNotifiesTheUnreadAndTheOneOpenedFromTheScreenIsMarkedRead() throws Exception {
		// Notification 1001 is taken as unread already. Marking 1002 unread gives the run two to
		// notify.
		server.get("1002").put("is_unread", 1);

		runAlarm(2101);

		Notification notification = grouped();
		// The lines are matched with contains, so their order is not fixed.
		List<CharSequence> lines = Arrays.asList(notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
		assertTrue(lines.toString(), lines.contains("Bob Baker likes your status."));
		assertTrue(lines.toString(), lines.contains("Carol Cooper invited you to Book Club."));

		// pressing it opens the notifications screen, through the login of its account
		Intent login = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals("100", login.getStringExtra("account_login_id"));
		Intent screen = login.getParcelableExtra("account_launch_intent");
		Activity activity = Launch.start(screen);
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		// The list fills later, so the test waits for more than two items.
		Launch.await(() -> list.getCount() > 2);
		String shown = "";
		for (int i = 0; i < list.getCount(); i++) {
			shown += list.getItemAtPosition(i) + "\n";
		}
		assertTrue(shown, shown.contains("Bob Baker likes your status."));
		assertTrue(shown, shown.contains("Carol Cooper invited you to Book Club."));
		// the unread messages are dated by their newest thread, 2500 s ago: first, before Bob's of 5000 s ago
		assertEquals("3 unread messages", ((FbNotification) list.getItemAtPosition(list.getHeaderViewsCount())).getText());

		// opening Bob's marks it read on Facebook
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		// The click broadcasts to notifpress, whose receiver sends the sync that marks the item
		// read.
		deliver("notifpress");
		runSync();
		assertEquals(0, server.get("1001").getInt("is_unread"));
		// Only the opened notification is marked read.
		assertEquals(1, server.get("1002").getInt("is_unread"));
	}

	@Test
	public void thePopupShowsTheNewestNotificationAndPostsTheReplyOnItsItem() throws Exception {
		server.get("1002").put("is_unread", 1);
		// With 1001 read and alerts for friend requests and messages off, the invitation is what
		// the popup shows.
		server.get("1001").put("is_unread", 0);
		AccountManager2.getActiveAccount(app).getPreferences(app).edit().putBoolean("pref_alert_friend_requests", false)
				.putBoolean("pref_alert_messages", false).commit();
		runAlarm(2101);

		Intent popupIntent = shadowOf(app).getNextStartedActivity();
		assertEquals("uk.co.senab.blueNotify.action.POPUP", popupIntent.getAction());
		Activity popup = Launch.start(popupIntent);
		assertEquals("Carol Cooper invited you to Book Club.",
				((TextView) popup.findViewById(R.id.popup_text)).getText().toString());

		popup.findViewById(R.id.popup_comment).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) Launch.find(dialog.getWindow().getDecorView(), EditText.class)).setText("See you there");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The comment is posted in the background. The test waits for both the new comment and the
		// toast before it checks.
		Launch.await(() -> !server.edge("401", "comments").isEmpty());
		Launch.await(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("See you there", server.get((String) server.edge("401", "comments").get(0)).getString("message"));
		assertEquals("Your comment was posted.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPushAccountsHalfHourlyRefreshSendsThePushKeepAlive() throws Exception {
		// With push refresh, the 2101 run starts the C2DM keep-alive.
		AccountManager2.getActiveAccount(app).getPreferences(app).edit().putString("pref_refresh_type", "c2dm").commit();
		runAlarm(2101);

		Intent keepAlive = shadowOf(app).getNextStartedService();
		assertEquals(C2DMService.class.getName(), keepAlive.getComponent().getClassName());
		assertEquals("method_heartbeat", keepAlive.getStringExtra("method"));
	}

	@Test
	public void dashClockShowsTheUnreadCount() throws Exception {
		// The extension reads the default account, so the signed-in one is made the default.
		AccountManager2.setDefaultAccount(app, AccountManager2.getActiveAccount(app));
		runAlarm(2101);

		final ExtensionData[] published = new ExtensionData[1];
		FPlusDashClockExtension extension = Robolectric.setupService(FPlusDashClockExtension.class);
		Field host = DashClockExtension.class.getDeclaredField("mHost");
		host.setAccessible(true);
		// The private mHost field is replaced by a proxy that keeps the last publishUpdate
		// argument. Every call returns null, which holds only for void or object-returning
		// methods.
		host.set(extension, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IExtensionHost.class },
				(proxy, method, args) -> {
					if (method.getName().equals("publishUpdate")) {
						published[0] = (ExtensionData) args[0];
					}
					return null;
				}));
		// onUpdateData is not public, so it is called by reflection with reason 0.
		Method update = FPlusDashClockExtension.class.getDeclaredMethod("onUpdateData", int.class);
		update.setAccessible(true);
		update.invoke(extension, 0);

		assertTrue(published[0].visible());
		assertEquals("3 new", published[0].status()); // 1001, the friend request and the unread messages
		assertTrue(published[0].expandedBody().contains("Bob Baker likes your status."));
	}

	/** Gives Carol the birthday that is the given days from today, and the others tomorrow's. */
	private void carolsBirthdayIn(int days) throws Exception {
		// Uses the default time zone. A run across midnight can shift today and tomorrow.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		String tomorrow = new SimpleDateFormat("MM/dd").format(day.getTime());
		server.get("100").put("birthday", tomorrow);
		server.get("101").put("birthday", tomorrow);
		// The date is moved on from tomorrow by days - 1, so the result is today plus days. For
		// example, 0 gives today and 2 gives the day after tomorrow.
		day.add(Calendar.DAY_OF_MONTH, days - 1);
		server.get("102").put("birthday", new SimpleDateFormat("MM/dd").format(day.getTime()));
	}

	@Test
	public void theBirthdayRunNotifiesAFriendWhoseBirthdayIsToday() throws Exception {
		carolsBirthdayIn(0);

		runAlarm(7856);

		assertEquals("Carol Cooper has a birthday today",
				grouped().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void theBirthdayRunOnAnotherDayNotifiesNone() throws Exception {
		carolsBirthdayIn(2);

		runAlarm(7856);

		// The time of the birthday check is stored even when no birthday matches today.
		assertTrue(AccountManager2.getActiveAccount(app).getPreferences(app).getLong("last_bday_update", 0) > 0);
		assertEquals(0, shadowOf(notificationManager).size());
	}
}
