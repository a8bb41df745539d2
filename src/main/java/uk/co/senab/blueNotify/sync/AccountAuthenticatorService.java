/*
 * Hands the account framework the binder of one authenticator, made on first bind and kept in a
 * static field for later binds; other actions get null.
 */
package uk.co.senab.blueNotify.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AccountAuthenticatorService extends Service {

	private static AccountAuthenticatorImpl authenticator = null;

	@Override
	public IBinder onBind(Intent intent) {
		IBinder ret = null;
		if (intent.getAction().equals(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT)) {
		    if (authenticator == null) {
		        authenticator = new AccountAuthenticatorImpl(this);
		    }
			ret = authenticator.getIBinder();
		}
		return ret;
	}
}
