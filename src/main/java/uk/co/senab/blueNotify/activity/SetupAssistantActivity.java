/*
 * Hosts the setup assistant fragment in a title-less activity that does not require an account. It
 * calls setNotificationsSuppressed on the application object, true on resume and false on pause,
 * and marks the assistant as viewed when destroyed. It shows no options menu and offers two
 * dialogs: one restarts into HomeActivity and one opens the login screen.
 */
package uk.co.senab.blueNotify.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.Menu;
import android.view.Window;

import com.handmark.friendcaster.account.Account2;
import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.FPlusApplication;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.fragments.SetupAssistantDialogFragment;

public class SetupAssistantActivity extends FPlusActivity {

	public SetupAssistantActivity() {
		super();
		requiresAccount = false;
	}

	@Override
	protected final void setupContent(Bundle savedInstanceState, Account2 account2) {
		// requestWindowFeature must be called before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setup_assistant);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The assistant is marked as viewed however the activity ends, not only through the
		// restart dialog.
		AppHelper.setViewedSetupAssistant(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		((FPlusApplication) getApplicationContext()).setNotificationsSuppressed(true);
	}

	@Override
	protected void onPause() {
		super.onPause();

		((FPlusApplication) getApplicationContext()).setNotificationsSuppressed(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected final Fragment createFragment() {
		SetupAssistantDialogFragment frag = new SetupAssistantDialogFragment();
		// The fragment's menu is hidden to match onCreateOptionsMenu returning false.
		frag.setMenuVisibility(false);
		return frag;
	}

	@Override
	protected final int getTabIndex() {
		return 0;
	}

	public final void showRestartDialog() {
		AlertDialog.Builder d = new AlertDialog.Builder(this);
		d.setTitle(R.string.restart_app);
		d.setMessage(R.string.restart_app_summary);
		d.setPositiveButton(R.string.ok, new SetupAssistantActivity$1(this));
		d.setNegativeButton(android.R.string.cancel, new SetupAssistantActivity$2(this));
		d.show();
	}

	public final void showLoginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.c2dm_login);
		builder.setPositiveButton(R.string.ok, new SetupAssistantActivity$3(this));
		builder.show();
	}

}
