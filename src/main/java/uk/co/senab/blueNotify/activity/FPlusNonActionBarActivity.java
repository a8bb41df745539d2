package uk.co.senab.blueNotify.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;

import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountManager2;

import uk.co.senab.blueNotify.FPlusApplication;

/**
 * Base of the full-screen screens without an action bar (photo viewer, photo upload): the active account's
 * preferences, and onRefresh when the screen comes back or gets a new intent.
 */
public abstract class FPlusNonActionBarActivity extends Activity {

	protected SharedPreferences preferences;
	/** Whether onRefresh runs each time the screen comes back */
	protected boolean refreshOnResume = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Account2 account = AccountManager2.getActiveAccount(getApplicationContext());
		preferences = account != null ? account.getPreferences(this) : PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (refreshOnResume) {
			onRefresh(false);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		onRefresh(true);
	}

	/** Loads the screen's content. */
	protected void onRefresh(boolean processedNewIntent) {
	}

	protected final FPlusApplication getApp() {
		return (FPlusApplication) getApplication();
	}
}
