/*
 * Logs an account out of Facebook and out of the local account store in the background, then
 * reports the outcome. The single Account2 argument is validated against the activity's Facebook
 * object, which is created on demand. The remote call follows, and then the local logout. The
 * result is true only when the remote response equals "true". Offline gives null, and
 * onPostExecute then does nothing. A caught exception gives false, which shows the "already logged
 * out" toast.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Context;

import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountDatabase2;
import com.handmark.friendcaster.account.AccountDatabase;

import java.io.IOException;
import java.net.MalformedURLException;
import java.sql.SQLException;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;

final class LogoutTask extends FPlusAsyncTask {
    final LoginActivity activity;

    public LogoutTask(LoginActivity activity, Context context)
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
    protected final Object doInBackground(Object[] paramArrayOfObject) {
        Account2 localAccount2 = ((Account2[]) paramArrayOfObject)[0];
        if (checkConnection()) {
            if (activity.facebook == null) {
                // Created lazily on the background thread and kept on the activity for later use.
                activity.facebook = AppHelper.createFacebook();
            }

            try
            {
                AccountDatabase localAccountDatabase = AccountDatabase2.getDatabase(activity.getApplicationContext());
                localAccount2.validateSession(this.context, activity.facebook);
                String str = activity.facebook.a(this.context);
                // The local logout runs whatever the remote response was, but not if
                // validateSession or the remote call throws.
                localAccount2.logOut(localAccountDatabase);
                // A response of "false" or null gives false.
                return Boolean.valueOf((str != null) && (str.equals("true")));

            }
            catch (MalformedURLException localMalformedURLException)
            {
                localMalformedURLException.printStackTrace();
            }
            catch (IOException localIOException)
            {
                localIOException.printStackTrace();
            }
            catch (SQLException localSQLException)
            {
                localSQLException.printStackTrace();
            }
            finally
            {
                // Released on every path, including after one of the caught exceptions.
                AccountDatabase2.release();
            }
            // Reached only after one of the caught exceptions.
            return Boolean.valueOf(false);
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean paramBoolean = (Boolean) result;
        super.onPostExecute(paramBoolean);
        if (paramBoolean == null) {
            return;
        }
        if (paramBoolean.booleanValue()) {
            AppHelper.showToast(this.context, activity.getString(R.string.toast_success_logged_out), false);
            // Only success reloads the account list and closes screens.
            activity.loadAccounts();
            LoginActivity.closeScreens(activity);
            return;
        }
        AppHelper.showToast(this.context, activity.getString(R.string.toast_already_logged_out), false);
    }
}
