/*
 * Account authenticator that handles only adding an account, and only while no account of the
 * app's type exists yet. addAccount returns a bundle with an intent for LoginActivity that carries
 * the caller's response object, so the login screen can report its result. Every other operation
 * returns null.
 */
package uk.co.senab.blueNotify.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import uk.co.senab.blueNotify.activity.LoginActivity;

final class AccountAuthenticatorImpl extends AbstractAccountAuthenticator {

	private Context context;

	public AccountAuthenticatorImpl(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public final Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
			String authTokenType, String[] requiredFeatures, Bundle options) {
		// When an account already exists, this bundle stays empty, so no screen is launched and no
		// second account is started.
		final Bundle result = new Bundle();

		// Check number of accounts
		final AccountManager am = AccountManager.get(context);
		final Account[] accounts = am.getAccountsByType("com.handmark.friendcaster.pro.account");

		if (accounts.length == 0) {
			// None already set up, so display the Add Account page
			final Intent intent = new Intent(context, LoginActivity.class);
			// The login activity gets the response object so it can complete or cancel the
			// framework's request.
			intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
			result.putParcelable(AccountManager.KEY_INTENT, intent);
		}
		return result;
	}

	@Override
	public final Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
			Bundle options) {
		return null;
	}

	@Override
	public final Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		return null;
	}

	@Override
	public final Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
			String authTokenType, Bundle options) {
		return null;
	}

	@Override
	public final String getAuthTokenLabel(String authTokenType) {
		return null;
	}

	@Override
	public final Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
			String[] features) {
		return null;
	}

	@Override
	public final Bundle updateCredentials(
			AccountAuthenticatorResponse response, Account account,
			String authTokenType, Bundle options) {
		return null;
	}

}
