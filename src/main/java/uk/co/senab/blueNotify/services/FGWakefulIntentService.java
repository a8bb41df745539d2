/*
 * Base for wakeful intent services that show a subclass-built notification for their whole
 * lifetime and try to run in the foreground when the "pref_service_fg" preference is true at
 * creation. onCreate reads the preference once. It looks up startForeground and stopForeground by
 * reflection, then either passes the start call through SmaliHook.invokeHook or falls back to
 * setForeground(true) plus a direct notify. onDestroy undoes whichever path was taken.
 * notificationId must hold its value by the time onCreate runs, because both lifecycle methods
 * read it.
 */
package uk.co.senab.blueNotify.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.commonsware.cwac.wakeful.WakefulIntentService;

import java.lang.reflect.Method;

import lohan.SmaliHook;

/**
 * WakefulIntentService that runs in the foreground while alive when the
 * "pref_service_fg" preference is set.
 */
public abstract class FGWakefulIntentService extends WakefulIntentService {

	protected int notificationId;
	/**
	 * Captured once in onCreate, so a preference change while the service runs cannot make
	 * onDestroy undo something that never started.
	 */
	private boolean foreground;
	private NotificationManager notificationManager;
	private Method startForegroundMethod;
	private Method stopForegroundMethod;
	/**
	 * Reused argument arrays sized to match the parameter type arrays below.
	 */
	private Object[] startForegroundArgs = new Object[2];
	private Object[] stopForegroundArgs = new Object[1];
	private static final Class[] startForegroundParamTypes = { int.class,
			Notification.class };
	private static final Class[] stopForegroundParamTypes = { boolean.class };

	public FGWakefulIntentService(String name) {
		super(name);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		foreground = prefs.getBoolean("pref_service_fg", false);

		if (foreground) {
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			try {
				// getMethod searches public methods, including inherited ones, on the runtime
				// subclass. If either lookup fails, both references are nulled so that start and
				// stop always take the same path.
				startForegroundMethod = getClass().getMethod("startForeground",
						startForegroundParamTypes);
				stopForegroundMethod = getClass().getMethod("stopForeground",
						stopForegroundParamTypes);
			} catch (NoSuchMethodException e) {
				startForegroundMethod = stopForegroundMethod = null;
			}

			// createNotification is called only in foreground mode.
			Notification notification = createNotification();
			if (startForegroundMethod != null) {
				startForegroundArgs[0] = notificationId;
				startForegroundArgs[1] = notification;
				try {
					// Any exception is swallowed, so a failed call leaves the service running
					// without foreground status.
					SmaliHook.invokeHook(startForegroundMethod, this, startForegroundArgs);
				} catch (Exception e) {
					// Ignored
				}

			} else {
				// Fallback when startForeground is not available
				setForeground(true);
				// This path has no notification argument, so the notification is posted directly
				// under the same id.
				notificationManager.notify(notificationId, notification);
			}
		}
	}

	/**
	 * Called in onCreate. Should create and return a Notification to be posted.
	 * 
	 * @return the Notification
	 */
	protected abstract Notification createNotification();

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (foreground) {
			if (stopForegroundMethod != null) {
				// TRUE asks stopForeground to also remove the notification.
				stopForegroundArgs[0] = Boolean.TRUE;
				try {
					SmaliHook.invokeHook(stopForegroundMethod, this, stopForegroundArgs);
				} catch (Exception e) {
					// Ignored
				}

			} else {
				// Cancels the notification that the fallback path posted in onCreate.
				notificationManager.cancel(notificationId);
				setForeground(false);
			}
		}
	}
}
