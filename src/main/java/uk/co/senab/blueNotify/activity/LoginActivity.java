/*
 * Keeps one Facebook object and registers itself as the LoginEvents listener while alive. The
 * dialog's outcome arrives through onLoginSuccess, which runs LoginTask, or through onLoginError,
 * which shows a toast. The accounts list and the adapter rows are filled together in loadAccounts,
 * so a row position indexes the accounts. loggedIn switches to the chosen account and either
 * answers the system account manager or opens the requested screen, and the activity finishes in
 * every case.
 */
package uk.co.senab.blueNotify.activity;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.facebook.android.Facebook;
import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountManager2;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.LoginEvents;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.activity.base.FPlusBaseThemedActivity;
import uk.co.senab.blueNotify.services.C2DMService;

/**
 * The accounts: lists them, logs in a new one through Facebook's login dialog (LoginTask then saves it), switches
 * to one, logs one in again, logs out or removes one. Action LOGIN_NO_UI switches to the account of
 * account_login_id and opens account_launch_intent, asking for a login only when the account needs one.
 */
public class LoginActivity extends FPlusBaseThemedActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, LoginEvents.Listener {

	/**
	 * The permissions asked for by every login dialog that authorize opens.
	 */
	static final String[] PERMISSIONS = { "read_stream", "publish_stream", "offline_access", "user_photos",
			"friends_photos", "user_checkins", "friends_checkins", "publish_checkins", "read_mailbox",
			"manage_notifications", "user_events", "rsvp_event", "user_groups", "manage_pages", "xmpp_login" };

	Facebook facebook;
	/**
	 * True when started with extra_from_messages; loggedIn then finishes without opening another
	 * screen.
	 */
	boolean fromMessages;
	/**
	 * The id of the account to log in again, or null for a new account; it is set just before each
	 * authorize call.
	 */
	String reloginAccountId;
	private List<Account2> accounts = new ArrayList<Account2>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		facebook = AppHelper.createFacebook();
		// Cleared in onDestroy so that login results no longer reach this activity.
		LoginEvents.setListener(this);

		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = (ListView) findViewById(android.R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);
		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button adds a new account, so no relogin id is kept.
				reloginAccountId = null;
				authorize();
			}
		});

		final Intent intent = getIntent();
		fromMessages = "true".equals(intent.getStringExtra("extra_from_messages"));
		// Loaded before the checks below, which test whether there are no accounts.
		loadAccounts();

		String loginId = intent.getStringExtra("account_login_id");
		Account2 account = loginId != null ? AccountManager2.getAccountById(this, loginId) : null;
		// LOGIN_NO_UI with a logged-in account switches straight to it. Otherwise the dialog opens
		// when an account id was given, when force_auth is set, or when no account exists. If none
		// of these holds, only the list shows.
		if ("uk.co.senab.blueNotify.action.LOGIN_NO_UI".equals(intent.getAction()) && account != null
				&& account.isLoggedIn()) {
			loggedIn(this, account);
		} else if (account != null || intent.getBooleanExtra("force_auth", false) || accounts.isEmpty()) {
			reloginAccountId = loginId;
			authorize();
		}
	}

	@Override
	protected void onDestroy() {
		LoginEvents.setListener(null);
		super.onDestroy();
	}

	/** Shows the accounts; one that needs a new login says so. */
	final void loadAccounts() {
		accounts = AccountManager2.getAccounts(this);
		adapter.clear();
		for (Account2 account : accounts) {
			// An account that is not logged in shows its name inside the account_needs_login text.
			adapter.add(account.isLoggedIn() ? account.getUserName()
					: getString(R.string.account_needs_login, account.getUserName()));
		}
	}

	/** Tells the app widgets that the accounts changed. */
	final void sendWidgetUpdate() {
		sendBroadcast(new Intent("uk.co.senab.blueNotify.WIDGET_UPDATE_VIEWS").setPackage(getPackageName()));
	}

	/** Opens Facebook's login dialog; its answer comes back through LoginEvents. */
	private void authorize() {
		facebook.authorize(this, PERMISSIONS, new LoginDialogListener(this));
	}

	@Override
	public void onLoginSuccess() {
		new LoginTask(this, this).execute();
	}

	@Override
	public void onLoginError(String message) {
		AppHelper.showToast(this, message, true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position matches the adapter row because loadAccounts fills both in the same order.
		Account2 account = accounts.get(position);
		if (account.isLoggedIn()) {
			loggedIn(this, account);
		} else {
			reloginAccountId = account.getUserId();
			authorize();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final Account2 account = accounts.get(position);
		new AlertDialog.Builder(this).setTitle(account.getUserName())
				.setItems(R.array.account_actions, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 of account_actions logs the account out; any other item removes
						// it.
						if (which == 0) {
							new LogoutTask(LoginActivity.this, LoginActivity.this).execute(new Account2[] { account });
						} else {
							new RemoveAccountTask(LoginActivity.this, LoginActivity.this)
									.execute(new Account2[] { account });
						}
					}
				}).show();
		return true;
	}

	/** Logged in as the account: makes it the active one and opens the screen asked for, or the news feed. */
	static void loggedIn(LoginActivity activity, Account2 account) {
		account.switchTo(activity, false);
		final Intent intent = activity.getIntent();
		// Set by the settings screen when push is chosen as the refresh type; registration follows
		// the switch.
		if ("true".equals(intent.getStringExtra("c2dm"))) {
			C2DMService.register(activity);
		}
		AccountAuthenticatorResponse response = intent
				.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
		// When the system account manager started this screen, it gets the account's name and type
		// back and no screen opens.
		if (response != null) {
			Bundle result = new Bundle();
			result.putString(AccountManager.KEY_ACCOUNT_NAME, account.getUserName());
			result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.handmark.friendcaster.pro.account");
			response.onResult(result);
		} else if (!activity.fromMessages && !"true".equals(intent.getStringExtra("extra_from_setup_assistant"))) {
			Intent launch = intent.getParcelableExtra("account_launch_intent");
			// Without a launch intent the news feed stream opens, marked as a startup.
			if (launch == null) {
				launch = IntentFactory.streamIntent(true);
				launch.putExtra("STARTUP", true);
			}
			activity.startActivity(launch);
		}
		activity.finish();
	}

	/** The accounts changed: the screens of the one shown before close. */
	static void closeScreens(LoginActivity activity) {
		// Sent through LocalBroadcastManager, so it stays inside this app's process.
		LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(ActivityHelper.ACTION_EXIT));
	}
}
