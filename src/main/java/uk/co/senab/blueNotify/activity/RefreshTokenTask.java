/*
 * Checks in the background whether the request service reports a logged-in session. If it does,
 * stores the current time under pref_access_token_last_refresh in the active account's
 * preferences. The result is false when there is no connection or no request service, and then
 * nothing is written.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Context;

import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.services.FacebookRequestService;
import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountManager2;

final class RefreshTokenTask extends FPlusAsyncTask {
	final FPlusActivity activity;

	@Override
	protected final Object doInBackground(Object[] aobj) {
		FacebookRequestService facebookrequestservice;
		Boolean boolean1 = Boolean.valueOf(false);
		// The connection is checked first, so an offline device gets false without calling the
		// service.
		if(checkConnection()) {
			facebookrequestservice = activity.getRequestService();
			if(facebookrequestservice != null) {
                boolean1 = Boolean.valueOf(facebookrequestservice.isLoggedIn());
            }
		}
        return boolean1;
	}

	@Override
	protected final void onPostExecute(Object obj) {
		Boolean boolean1;
		boolean1 = (Boolean) obj;
		super.onPostExecute(boolean1);
		if(boolean1.booleanValue()) {
			Account2 account2 = AccountManager2.getActiveAccount(activity.getApplicationContext());
			// With no active account the timestamp is not written, so the stored value stays as it
			// was.
			if(account2 != null) {
                ((account2).getPreferences(activity.getApplicationContext())).edit().putLong("pref_access_token_last_refresh", System.currentTimeMillis()).commit();
            }
		}
	}

	@Override
	protected final void onTaskFinish() {}

	@Override
	protected final void onTaskStart() {}

	public RefreshTokenTask(FPlusActivity activity1, Context context) {
		super(context);
		activity = activity1;
	}
}
