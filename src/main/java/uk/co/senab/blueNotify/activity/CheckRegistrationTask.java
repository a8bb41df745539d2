/*
 * Checks in the background whether push registration can go ahead for the active account, then
 * passes the answer to the preference screen. doInBackground returns false when there is no active
 * account and otherwise GcmHelper's answer. onPostExecute stores that value in the activity's
 * c2dmRegistered field and then calls enableC2dm.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Context;

import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountManager2;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.GcmHelper;

final class CheckRegistrationTask extends FPlusAsyncTask {
    final MainPreferenceActivity activity;

    public CheckRegistrationTask(MainPreferenceActivity activity, Context context)
    {
        super(context, true, activity.getString(R.string.c2dm_checking_new_registrations));
        this.activity = activity;
    }

    @Override
    protected final void onTaskStart() {
    }

    @Override
    protected final void onTaskFinish() {
    }

    @Override
    protected final Object doInBackground(Object[] paramArrayOfObject) {
        Account2 localAccount2 = AccountManager2.getActiveAccount(activity.getApplicationContext());
        // With no active account the result is false and GcmHelper is not queried at all.
        return Boolean.valueOf(localAccount2 == null ? false : GcmHelper.isGcmAccepting());
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean paramBoolean = (Boolean) result;
        super.onPostExecute(paramBoolean);
        if (paramBoolean != null) {
            // The flag is assigned before enableC2dm runs.
            activity.c2dmRegistered = paramBoolean.booleanValue();
            activity.enableC2dm();
        }
    }
}
