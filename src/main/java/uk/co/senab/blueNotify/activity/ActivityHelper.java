package uk.co.senab.blueNotify.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.i;
import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountManager2;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.services.FacebookRequestService;
import uk.co.senab.blueNotify.services.WeakReferenceBinder;

/**
 * What the base activities share: the bound FacebookRequestService, the error and exit receivers, the licence
 * check and the count of running tasks.
 */
final class ActivityHelper implements ServiceConnection {

	static final String ACTION_EXIT = "uk.co.senab.blueNotify.action.EXIT";

	final Handler handler = new Handler();
	private final Activity activity;
	private final Runnable onBound;
	private WeakReferenceBinder<FacebookRequestService> serviceBinder;
	private BroadcastReceiver errorReceiver, exitReceiver;
	private int busyCount;

	ActivityHelper(Activity activity, Runnable onBound) {
		this.activity = activity;
		this.onBound = onBound;
	}

	/** The active account if it is logged in; otherwise sends the user to log in and finishes the activity. */
	static Account2 requireAccount(Activity activity) {
		Account2 account = AccountManager2.getActiveAccount(activity.getApplicationContext());
		if (account == null || !account.isLoggedIn()) {
			activity.startActivity(new Intent("uk.co.senab.blueNotify.action.LOGIN"));
			activity.finish();
			return null;
		}
		return account;
	}

	/** Registers the receivers, starts the licence check and binds the FacebookRequestService. */
	void start(BroadcastReceiver errorReceiver, BroadcastReceiver exitReceiver, i licenseCallback) {
		this.errorReceiver = errorReceiver;
		this.exitReceiver = exitReceiver;
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
		manager.registerReceiver(errorReceiver, new IntentFilter("uk.co.senab.blueNotify.action.SHOW_ERROR"));
		manager.registerReceiver(exitReceiver, new IntentFilter(ACTION_EXIT));
		new LicenseChecker().checkAccess(licenseCallback);
		activity.bindService(new Intent(activity, FacebookRequestService.class), this, Context.BIND_AUTO_CREATE);
	}

	void stop() {
		if (errorReceiver != null) {
			LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
			manager.unregisterReceiver(errorReceiver);
			manager.unregisterReceiver(exitReceiver);
			activity.unbindService(this);
		}
	}

	FacebookRequestService getRequestService() {
		return serviceBinder != null ? serviceBinder.get() : null;
	}

	/** Counts a task started (done false) or finished (done true); tells whether any still runs. */
	boolean busy(boolean done) {
		busyCount = done ? Math.max(0, busyCount - 1) : busyCount + 1;
		return busyCount > 0;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onServiceConnected(ComponentName name, IBinder service) {
		serviceBinder = (WeakReferenceBinder<FacebookRequestService>) service;
		onBound.run();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		serviceBinder = null;
	}

	/** The licence was refused: says so, and leaving the dialog finishes the activity. */
	static void showNotLicensed(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle(R.string.license_title).setMessage(R.string.license_message)
				.setPositiveButton(R.string.quit_button, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						activity.finish();
					}
				}).show();
	}
}
