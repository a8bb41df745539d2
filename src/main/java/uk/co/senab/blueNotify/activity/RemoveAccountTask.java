/*
 * Removes a stored account and its local data in the background, then refreshes the login screen.
 * In order, it records the id in reloginAccountId, deletes the account record, and wipes and
 * releases its per-user database. It then clears the account's preferences and writes the new
 * account count to the default preferences. Nothing happens offline. onPostExecute reloads the
 * accounts and closes screens whatever the result.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountManager2;

import uk.co.senab.blueNotify.DatabaseHelperManager;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;

final class RemoveAccountTask extends FPlusAsyncTask {
    final LoginActivity activity;

    public RemoveAccountTask(LoginActivity activity, Context context)
    {
        super(context, true, activity.getString(R.string.loading));
        this.activity = activity;
    }

    @Override
    protected final void onTaskStart() {
    }

    @Override
    protected final void onTaskFinish() {
    }

    @Override
    protected final Object doInBackground(Object[] paramArrayOfObject)
    {
        Account2 localAccount2 = ((Account2[]) paramArrayOfObject)[0];
        if (checkConnection()) {
            // The id is recorded on the activity before anything is deleted.
            activity.reloginAccountId = localAccount2.getUserId();
            AccountManager2.deleteAccount(activity.getApplicationContext(), localAccount2);
            // The per-user helper is opened only to wipe its data and is released right after
            // under the same id.
            DatabaseHelperManager.getHelper(activity.getApplicationContext(), localAccount2.getUserId()).deleteAllData();
            DatabaseHelperManager.releaseHelperByName(activity.getApplicationContext(), localAccount2.getUserId());
            SharedPreferences localSharedPreferences = localAccount2.getPreferences(activity.getApplicationContext());
            localSharedPreferences.edit().clear().commit();
            // Counted after the deletion, so removing the only account stores 0.
            long l = AccountManager2.getAccountCount(activity.getApplicationContext());
            PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit().putLong("number_of_accounts", l).commit();
            return true;
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        super.onPostExecute(result);
        // Also runs after an offline null result, which reloads an unchanged list.
        activity.loadAccounts();
        LoginActivity.closeScreens(activity);
    }
}
