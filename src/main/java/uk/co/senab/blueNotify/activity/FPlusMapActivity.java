package uk.co.senab.blueNotify.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.handmark.friendcaster.account.Account2;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.activity.base.FPlusBaseThemedMapActivity;
import uk.co.senab.blueNotify.services.FacebookRequestService;

/**
 * Base of the screens with a map: a list pane and a map pane side by side on large screens, the bound
 * FacebookRequestService, the error and close receivers and the licence check.
 */
public abstract class FPlusMapActivity extends FPlusBaseThemedMapActivity implements FPlusActivityInterface {

	private final ActivityHelper helper = new ActivityHelper(this, new Runnable() {
		@Override
		public void run() {
			onServiceBound();
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Account2 account = ActivityHelper.requireAccount(this);
		if (account == null) {
			return;
		}
		helper.start(new ErrorQuitDialogReceiver(this), new ActivityCloseReceiver(this), new LicenseCallback(this, (byte) 0));

		setupContent();
		if (!isSinglePaneMode() && getFirstPaneFragment() == null) {
			FragmentManager fm = getSupportFragmentManager();
			fm.beginTransaction().add(R.id.first_pane, createFirstPaneFragment())
					.add(R.id.second_pane, createSecondPaneFragment()).commit();
			fm.executePendingTransactions();
		}
	}

	@Override
	protected void onDestroy() {
		helper.stop();
		super.onDestroy();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/** Sets up the screen's layout. */
	protected abstract void setupContent();

	/** The fragment of the first pane (the list). */
	protected abstract Fragment createFirstPaneFragment();

	/** The fragment of the second pane (the map). */
	protected abstract Fragment createSecondPaneFragment();

	/** Called once the FacebookRequestService is bound. */
	protected void onServiceBound() {
	}

	protected final boolean isSinglePaneMode() {
		return !AppHelper.isLargeScreen(this);
	}

	protected final Fragment getFirstPaneFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.first_pane);
	}

	protected final Fragment getSecondPaneFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.second_pane);
	}

	protected final void refreshContent() {
		setRefreshing(false);
	}

	public final FacebookRequestService getRequestService() {
		return helper.getRequestService();
	}

	@Override
	public final void setBusy(boolean done) {
		setProgressBarIndeterminateVisibility(helper.busy(done));
	}

	@Override
	public void onDataChanged() {
	}

	@Override
	public final Handler getHandler() {
		return helper.handler;
	}

	/** The licence was refused: says so, and leaving the dialog finishes the activity. */
	static void access$2900(FPlusMapActivity activity) {
		ActivityHelper.showNotLicensed(activity);
	}
}
