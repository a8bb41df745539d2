/*
 * Checks in the background whether an active account exists and GCM is accepting registrations,
 * then stores the combined flag on the setup assistant fragment and refreshes its selection.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.Context;

import com.handmark.friendcaster.account.AccountManager2;

import uk.co.senab.blueNotify.GcmHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;

final class CheckRegistrationsTask extends FPlusAsyncTask {
	final SetupAssistantDialogFragment fragment;

	@Override
	protected final Object doInBackground(Object[] params) {
		// With no active account the answer is false, and GcmHelper is never asked.
		return (AccountManager2.getActiveAccount(fragment.getAppContext()) != null)
				? GcmHelper.isGcmAccepting() : false;
	}

	@Override
	protected final void onPostExecute(Object result) {
		final Boolean success = (Boolean) result;

		super.onPostExecute(success);

		if (success != null) {
			// hasAccount receives the combined result, so it is false both when there is no
			// account and when GCM is not accepting.
			fragment.hasAccount = success;
			fragment.updateRefreshSelection();
		}
	}

	@Override
	protected final void onTaskFinish() {}

	@Override
	protected final void onTaskStart() {}

	public CheckRegistrationsTask(SetupAssistantDialogFragment fragment, Context context) {
		super(context, true, fragment.getString(R.string.c2dm_checking_new_registrations));
		this.fragment = fragment;
	}
}
