/*
 * Sets up crash reporting and tracks activity lifecycles, so it always knows which popup activity,
 * if any, is in the foreground. It also holds state shared across the app: the per-account session
 * map, the app config, and the notification-suppression flag. The config starts from built-in ad
 * defaults and stays until a non-null override replaces it.
 */
package uk.co.senab.blueNotify;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.annotation.ReportsCrashes;

import uk.co.senab.blueNotify.config.AdDefaults;
import uk.co.senab.blueNotify.config.AdNetworkPair;
import uk.co.senab.blueNotify.config.AppConfig;
import uk.co.senab.blueNotify.config.Sponsorship;

/**
 * The application: holds the per-account database sessions, the config fetched from the config server and the
 * popup window currently on screen. Crash reports go out by mail (ReportMailSender).
 */
@ReportsCrashes(formKey = "")
public class FPlusApplication extends Application implements Application.ActivityLifecycleCallbacks {

	private static final String ACTION_POPUP = "uk.co.senab.blueNotify.action.POPUP";

	/**
	 * Returned as is by getSessions, so callers change this map directly; a plain HashMap, not
	 * synchronized.
	 */
	private final HashMap<String, HelperHolder> sessions = new HashMap<String, HelperHolder>();

	/**
	 * Built-in defaults, in use until setPollingConfigOverride is given a config.
	 */
	private AppConfig appConfig = new AppConfig(new AdNetworkPair(AdDefaults.defaultPhoneUsa,
			AdDefaults.defaultPhoneRow), new AdNetworkPair(AdDefaults.defaultTabletUsa, AdDefaults.defaultTabletRow), 0,
			false, new Sponsorship(false, null, null, null), null, null, "polling");

	private boolean notificationsSuppressed = false;

	private Activity popupHost = null;

	@Override
	public void onCreate() {
		// ACRA is set up before the report sender is replaced, since the sender is set on ACRA's
		// error reporter.
		ACRA.init(this);
		ErrorReporter.getInstance().setReportSender(new ReportMailSender(this));
		super.onCreate();
		// Feeds onActivityResumed and onActivityPaused, which keep popupHost current.
		registerActivityLifecycleCallbacks(this);
	}

	public final HashMap<String, HelperHolder> getSessions() {
		return sessions;
	}

	public final AppConfig getAppConfig() {
		return appConfig;
	}

	public final void setPollingConfigOverride(AppConfig config) {
		// A null config is ignored and the previous one is kept.
		if (config != null) {
			appConfig = config;
		}
	}

	public final void setNotificationsSuppressed(boolean suppressed) {
		notificationsSuppressed = suppressed;
	}

	public final boolean isNotificationsSuppressed() {
		return notificationsSuppressed;
	}

	/**
	 * Whether a popup window is on screen to take the next popup
	 */
	public final boolean isPopupHostActive() {
		return popupHost != null;
	}

	/**
	 * Hands the popup intent to the popup window on screen
	 */
	public final void showPopup(Intent intent) {
		// Read once, so a pause on another thread between the check and the call can't leave a
		// null here.
		Activity host = popupHost;
		if (host != null) {
			// With SINGLE_TOP, a popup activity already on top gets the intent through onNewIntent
			// instead of a new instance.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			host.startActivity(intent);
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Only activities started with the popup action become the host; equals on the constant
		// handles a null action.
		if (ACTION_POPUP.equals(activity.getIntent().getAction())) {
			popupHost = activity;
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Cleared on pause, so the host is set only while it is resumed; a different activity
		// pausing leaves it alone.
		if (activity == popupHost) {
			popupHost = null;
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
