package uk.co.senab.blueNotify.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.handmark.friendcaster.account.Account2;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.activity.base.FPlusBaseThemedDialogActivity;
import uk.co.senab.blueNotify.services.FacebookRequestService;

/**
 * Base of the screens shown as a dialog: one fragment in the content pane, the bound FacebookRequestService, the
 * error and finish receivers and the licence check.
 */
public abstract class FPlusDialogFragmentActivity extends FPlusBaseThemedDialogActivity implements
		FPlusActivityInterface {

	/** Whether the dialog goes without a title */
	protected boolean noTitle = false;

	private final ActivityHelper helper = new ActivityHelper(this, new Runnable() {
		@Override
		public void run() {
			onServiceBound();
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (noTitle) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		super.onCreate(savedInstanceState);

		final Account2 account = ActivityHelper.requireAccount(this);
		if (account == null) {
			return;
		}
		helper.start(new ErrorDialogReceiver(this), new ActivityFinishReceiver(this), new DialogLicenseCallback(this, (byte) 0));

		setContentView(R.layout.activity_dialog);
		setupContent(savedInstanceState, account);
		initViews();
		getSupportFragmentManager().executePendingTransactions();
		handleIntent(getIntent());
	}

	@Override
	protected void onDestroy() {
		helper.stop();
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	/** Sets up the screen for the active account, before its fragment is made. */
	protected void setupContent(Bundle savedInstanceState, Account2 account) {
	}

	/** Puts the screen's fragment in the content pane. */
	protected abstract void initViews();

	/** Reads what the intent asks for, once the fragment is there. */
	protected void handleIntent(Intent intent) {
	}

	/** Called once the FacebookRequestService is bound. */
	protected void onServiceBound() {
	}

	/** Refreshes the content from Facebook when there is a connection. */
	protected final void refreshIfConnected() {
		if (AppHelper.isNetworkConnected(this)) {
			setRefreshing(true);
		}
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
	static void access$2900(FPlusDialogFragmentActivity activity) {
		ActivityHelper.showNotLicensed(activity);
	}
}
