package uk.co.senab.blueNotify;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.facebook.android.server.FacebookServer;
import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountDatabase2;
import com.handmark.friendcaster.account.AccountManager2;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import uk.co.senab.blueNotify.services.FacebookRequestService;

/**
 * Starts the program in its host: the Facebook stand-in server with its data, the app's launcher through the
 * manifest, a login as -Duser (alice), then the dashboard or the screen of -Duri, and prints what it shows.
 * Not a test: run it with mvn test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false [-Duri=fplus://stream].
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		// The URL property is set before any screen starts, so the very first request the app
		// makes already goes to this server.
		FacebookServer server = FacebookServer.start();
		System.setProperty(Facebook.URL_PROPERTY, server.getUrl());
		try {
			// The launcher screen is expected to start the login screen next, since no account is
			// active yet; that started intent is taken from the launcher's shadow.
			Activity home = start(RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
			Activity login = start(shadowOf(home).getNextStartedActivity());
			// logIn answers whichever dialog showed last, so it must follow right after the login
			// screen has opened its dialog.
			logIn(System.getProperty("user", "alice"));
			// The request service is made only after the login has finished, because it is made
			// for the active account.
			await(() -> login.isFinishing());
			serveRequests();
			String uri = System.getProperty("uri", "");
			// An empty uri, the default, starts the launcher screen again, now signed in; any
			// other uri is opened with a view intent.
			print(startAll(start(uri.isEmpty() ? new Intent(Intent.ACTION_MAIN).setClass(home, home.getClass())
					: new Intent(Intent.ACTION_VIEW, Uri.parse(uri)))));
		} catch (ClassNotFoundException e) {
			System.out.println(e.getMessage() + " is in the manifest but not yet in the build");
		} finally {
			// The server is stopped even when a step fails, so it never outlives the run.
			server.stop();
		}
	}

	/** Forgets the active and default accounts, which the process keeps in statics: the next start is a fresh install's. */
	public static void freshInstall() throws ReflectiveOperationException {
		// Both fields are static, so the field is set with a null receiver.
		for (String cached : new String[] { "activeAccount", "defaultAccount" }) {
			Field field = AccountManager2.class.getDeclaredField(cached);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** A fresh install with the Facebook stand-in server running (stop it after) and alice as the active account. */
	public static FacebookServer startSignedIn() throws Exception {
		// This comes first, so an account cached by an earlier test in the same process cannot win
		// over the active account set below.
		freshInstall();
		FacebookServer server = FacebookServer.start();
		System.setProperty(Facebook.URL_PROPERTY, server.getUrl());
		android.app.Application app = RuntimeEnvironment.getApplication();
		// signed in to FPlus's own app (AppHelper.getFacebook), which the posts that it writes are attributed to
		Account2.saveAccount(AccountDatabase2.getDatabase(app), new Account2("100", "Alice Archer",
				server.login("alice", "YOUR_FACEBOOK_APP_ID"), 0L));
		AccountDatabase2.release();
		AccountManager2.setActiveAccount(app, AccountManager2.getAccountById(app, "100"));
		// This runs after the active account is set, because the service is made for whichever
		// account is active.
		serveRequests();
		return server;
	}

	/** The service that screens bind; held here, as the binder holds it weakly. */
	static FacebookRequestService service;

	/** Makes the FacebookRequestService for the active account, which screens then bind (the host binds none itself). */
	public static FacebookRequestService serveRequests() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, FacebookRequestService.class);
		service = Robolectric.buildService(FacebookRequestService.class, intent).create().get();
		// Screens that bind this intent get this instance's binder, so a test can query the very
		// service that the screens use.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, FacebookRequestService.class), service.onBind(intent));
		return service;
	}

	/** Answers the Facebook login dialog with the user name. */
	public static void logIn(String user) {
		// Precondition: the latest dialog is an AlertDialog holding an EditText. With no dialog
		// this throws NullPointerException, and with another kind of dialog it throws
		// ClassCastException.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText(user);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Starts the activity that the manifest gives the intent, and lets it settle. */
	public static Activity start(Intent intent) throws Exception {
		// This is null when no activity matches the intent. Class.forName throws
		// ClassNotFoundException when the manifest names a class that is not built.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Runs the work that create, start and resume posted to the main looper, so the returned
		// screen has settled.
		idle();
		return activity;
	}

	/** Follows the activities that each one starts, to the last. */
	static Activity startAll(Activity activity) throws Exception {
		Intent next;
		// The chain is followed only while the current screen finishes. A screen that starts
		// another but stays open is the one returned.
		while ((next = shadowOf(activity).getNextStartedActivity()) != null && activity.isFinishing()) {
			activity = start(next);
		}
		return activity;
	}

	/** Stops the server once no request has come for half a second: no request of a test fails in the next one. */
	public static void stopWhenQuiet(FacebookServer server) throws InterruptedException {
		awaitQuiet(server);
		server.stop();
	}

	/** Runs the main looper until no request has come to the server for half a second. */
	public static void awaitQuiet(FacebookServer server) throws InterruptedException {
		// last[0] holds the request count last seen and last[1] the time it last changed. They sit
		// in an array so the lambda can update them.
		long[] last = { 0, System.currentTimeMillis() };
		await(() -> {
			if (server.requests().size() != last[0]) {
				last[0] = server.requests().size();
				last[1] = System.currentTimeMillis();
			}
			// For example, with the last request at 10.0 s this turns true after 10.5 s. A server
			// that keeps getting requests is still cut off by await's 60 s limit.
			return System.currentTimeMillis() - last[1] > 500;
		});
	}

	/** Runs the main looper while background work goes on, until the condition holds or 60 s pass. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// 1200 rounds of 50 ms make the 60 s limit. A timeout throws nothing, so the caller's
		// assertions report the failure.
		for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
			idle();
			Thread.sleep(50);
		}
		// One more run picks up work posted while the last check ran.
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void print(Activity activity) throws InterruptedException {
		// The looper runs for a whole second so that screen loads show before anything is printed.
		long end = System.currentTimeMillis() + 1000;
		await(() -> System.currentTimeMillis() > end);
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		if (activity.getActionBar() != null) {
			System.out.println("action bar: " + activity.getActionBar().getTitle());
		}
		Menu menu = new RoboMenu(activity);
		// A new menu is built each time, and only its visible items are printed.
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) {
				System.out.println("menu: " + menu.getItem(i).getTitle());
			}
		}
		for (String line : texts(activity.getWindow().getDecorView())) {
			System.out.println(line);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog may belong to an earlier screen, so it is printed only while it is
		// showing.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog:");
			for (String line : texts(dialog.getWindow().getDecorView())) {
				System.out.println("  " + line);
			}
		}
	}

	/** The visible texts under the view, and a line for each row of its lists. */
	public static List<String> texts(View view) {
		List<String> lines = new ArrayList<String>();
		// Only VISIBLE is kept: INVISIBLE and GONE subtrees add nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return lines;
		}
		if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				// A null convertView makes a new row for every item, including rows off screen.
				View row = adapter.getView(i, null, (ViewGroup) view);
				lines.add("row: " + String.join(" | ", texts(row)));
			}
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			lines.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				lines.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return lines;
	}

	/** The list position of the first row whose texts hold the text. */
	public static int row(AdapterView<?> list, String text) {
		// On an AdapterView, texts gives one line per adapter item, so the index found is the list
		// position.
		List<String> rows = texts(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				return i;
			}
		}
		throw new AssertionError(text + " not in " + rows);
	}

	public static View find(View view, Class<?> type) {
		// The search is depth first and returns the first match in child order, or null when there
		// is none.
		if (type.isInstance(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
