package uk.co.senab.blueNotify.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.facebook.android.server.FacebookServer;
import com.handmark.friendcaster.account.AccountManager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.senab.blueNotify.Launch;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.receivers.WidgetProvider;

/**
 * The home-screen widget: a stream refresh updates it, its list shows the cached posts, its refresh button
 * refreshes the stream.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private FacebookServer server;

	@Before
	public void setUp() throws Exception {
		server = Launch.startSignedIn();
		// The widget shows the default account, so the signed-in account is made the default.
		AccountManager2.setDefaultAccount(app, AccountManager2.getActiveAccount(app));
	}

	@After
	public void tearDown() throws Exception {
		Launch.stopWhenQuiet(server);
	}

	/** The next service started, which must be the manifest's serviceClass for it. */
	private Intent nextService(Class<?> serviceClass) {
		Intent started;
		// Other started services are skipped. Emptying the queue without a match fails the test.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (serviceClass.getName().equals(app.getPackageManager().resolveService(started, 0).serviceInfo.name)) {
				return started;
			}
		}
		throw new AssertionError(serviceClass.getSimpleName() + " not started");
	}

	@Test
	public void aStreamRefreshShowsTheNewestPostInTheWidgetWhoseRefreshButtonRefreshesAgain() throws Exception {
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		// Binds widget id 7 to WidgetProvider so its updates have a view to fill.
		shadowOf(widgets).bindAppWidgetId(7, new ComponentName(app, WidgetProvider.class));

		// the stream refresh broadcasts STREAM_UPDATE, on which the widget's views are made again
		Robolectric.setupService(FacebookIntentRequestService.class).onHandleIntent(
				new Intent("uk.co.senab.blueNotify.DO_STREAM_UPDATE").setPackage(app.getPackageName())
						.putExtra("com.handmark.friendcaster.core.accounts.ACCOUNT_ID", "100"));
		// Lets the STREAM_UPDATE receiver run and start HoneycombWidgetIntentService.
		Launch.idle();
		Robolectric.setupService(HoneycombWidgetIntentService.class).onHandleIntent(
				nextService(HoneycombWidgetIntentService.class));
		View widget = shadowOf(widgets).getViewFor(7);

		// its list is served by WidgetService over the cached posts, newest first
		RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(WidgetService.class).onGetViewFactory(
				new Intent(app, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
		// onCreate loads the cached posts, so it must come before getViewAt.
		factory.onCreate();
		RemoteViews first = factory.getViewAt(0);
		View row = first.apply(app, new FrameLayout(app));
		assertEquals("Sunset from the beach", ((TextView) row.findViewById(R.id.post)).getText().toString());

		// The click fires the button's pending intent, which starts the refresh service.
		widget.findViewById(R.id.button_refresh).performClick();
		Intent refresh = nextService(FacebookIntentRequestService.class);
		assertEquals("uk.co.senab.blueNotify.DO_STREAM_UPDATE", refresh.getAction());
		assertEquals("100", refresh.getStringExtra("com.handmark.friendcaster.core.accounts.ACCOUNT_ID"));
	}

	@Test
	public void thePagedWidgetsUpdateAndItsRefreshButtonFetchTheDefaultAccountsStream() throws Exception {
		// the update asks for the stream of the account whose posts the widget shows
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
				new int[] { 8 }));
		Launch.idle();
		Intent update = nextService(FacebookIntentRequestService.class);
		assertEquals("100", update.getStringExtra("com.handmark.friendcaster.core.accounts.ACCOUNT_ID"));
		Robolectric.setupService(FacebookIntentRequestService.class).onHandleIntent(update);
		Launch.idle();

		// the stream fetched, the views are made with a refresh button, which the host keeps (its lookup stands in)
		PendingIntent button = PendingIntent.getService(app, 504, new Intent("uk.co.senab.blueNotify.DO_STREAM_UPDATE")
				.setPackage(app.getPackageName()), PendingIntent.FLAG_NO_CREATE);
		assertEquals("100", shadowOf(button).getSavedIntent()
				.getStringExtra("com.handmark.friendcaster.core.accounts.ACCOUNT_ID"));
	}
}
