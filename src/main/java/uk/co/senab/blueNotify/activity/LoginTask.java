/*
 * Completes a Facebook login by fetching the signed-in user's profile and turning it into a stored
 * local account. fetchCurrentUser requests "me" with a fixed field list and parses the reply into
 * a User. When the screen came from messages and the account already exists, it switches to that
 * account. Otherwise it creates, saves and configures a new Account2. If an account is returned,
 * onPostExecute runs the boot receiver's account hook, reloads the account list, closes screens
 * and reports the login. With no account and fromMessages set, the activity finishes.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.facebook.android.Util;
import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountDatabase2;
import com.handmark.friendcaster.account.AccountDatabase;
import com.handmark.friendcaster.account.AccountManager2;

import java.sql.SQLException;

import uk.co.senab.blueNotify.Analytics;
import uk.co.senab.blueNotify.DatabaseHelperManager;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.FacebookCookies;
import uk.co.senab.blueNotify.model.User;
import uk.co.senab.blueNotify.platform.SDK5;
import uk.co.senab.blueNotify.receivers.BootUpReceiver;

final class LoginTask extends FPlusAsyncTask {
    final LoginActivity activity;

    public LoginTask(LoginActivity activity, Context context)
    {
        super(context, true, activity.getString(R.string.loading));
        this.activity = activity;
    }

    @Override
    protected final void onTaskStart()
    {
    }

    @Override
    protected final void onTaskFinish()
    {
    }

    @Override
    protected final Object doInBackground(Object[] paramArrayOfObject)
    {
        return fetchCurrentUser();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Account2 paramAccount2 = (Account2) result;
        super.onPostExecute(paramAccount2);
        if (paramAccount2 != null)
        {
            // Runs in this order: the boot receiver hook first, then the list reload, then closing
            // screens, with loggedIn last.
            new BootUpReceiver().onAccountReceived(activity, activity.getIntent(), paramAccount2);
            activity.loadAccounts();
            LoginActivity.closeScreens(activity);
            LoginActivity.loggedIn(activity, paramAccount2);
            return;
        }
        // This branch is also reached after a switch to an existing account, because that path
        // returns null.
        if (activity.fromMessages)
        {
            activity.finish();
        }
    }

    private Account2 fetchCurrentUser()
    {

        // When offline, nothing is requested and the method returns null.
        if (checkConnection())
            try
            {
                Bundle localBundle1 = new Bundle();
                localBundle1.putString("fields", "id,name,first_name,last_name,birthday,about,bio,quotes,updated_time,relationship_status,significant_other,email,website,locale");
                // Asks the Graph API to return dates as Unix timestamps.
                localBundle1.putString("date_format", "U");
                String s = activity.facebook.a("me", localBundle1);
                User localUser = null;
                // A null response leaves localUser null, which skips every later step and returns
                // null.
                if (s != null) {
                    localUser = User.parse(Util.b(s), 2);

                    if (localUser != null)
                        try
                        {
                            DatabaseHelperManager.getHelper(activity.getApplicationContext(), localUser.getId()).getUserDao().queryForAll();
                        }
                        catch (SQLException e)
                        {
                            e.printStackTrace();
                        }
                        finally{

                            // Releases the per-user helper opened above under the same user id,
                            // even if the query throws.
                            DatabaseHelperManager.releaseHelperByName(activity.getApplicationContext(), localUser.getId());
                        }
                }



                if (localUser != null) {
                    // In the messages flow an already known account is switched to instead of
                    // being recreated. Returning null then makes onPostExecute finish the
                    // activity.
                    if (activity.fromMessages) {
                        Account2 localAccount2 = AccountManager2.getAccountById(activity.getApplicationContext(), localUser.getId());
                        if (localAccount2 != null) {
                            localAccount2.switchTo(activity, false);
                            return null;
                        }
                    }
                    // The account database opened here is released in the finally block on every
                    // way out of the try, including the return of account2.
                    AccountDatabase localAccountDatabase = AccountDatabase2.getDatabase(activity.getApplicationContext());
                    try
                    {
                        Account2 account2 = new Account2(localUser.getId(), localUser.getName(), activity.facebook.b(), activity.facebook.c());
                        account2.setSsoAuth(activity.getApplicationContext(), activity.facebook.e());
                        Account2.saveAccount(localAccountDatabase, account2);
                        Account2.saveAccount(localAccountDatabase, account2);
                        // The count is read after saving, so it includes the new account. It is
                        // also persisted under number_of_accounts.
                        long tmp = Account2.countAccounts(localAccountDatabase);
                        SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
                        localSharedPreferences.edit().putLong("number_of_accounts", tmp).commit();
                        long l = localSharedPreferences.getLong("pref_nook_trial_start", -1L);
                        // Exactly one account means this is the first. It becomes active, gets the
                        // first-user event, a system account on API level 5 and up, and a widget
                        // update. Otherwise the count itself is sent, e.g. 3 for a third account.
                        if (tmp == 1L) {
                            AccountManager2.setActiveAccount(localAccountDatabase, account2);
                            Analytics.trackEvent("add_first_user", true, true);
                            if (Build.VERSION.SDK_INT >= 5) {
                                SDK5.addAccount(activity, localUser.getName(), activity.getIntent());
                            }
                            activity.sendWidgetUpdate();
                        } else {
                            Analytics.trackValueEvent("add_secondary_user", "", (int) tmp, true, true);
                        }
                        String cookie = FacebookCookies.getFacebookCookie();
                        String userId = FacebookCookies.getUserIdFromCookie(cookie);
                        // The cookie is stored only when both the cookie and a user id parsed from
                        // it are present. That id is not compared with the new account's id.
                        if ((cookie != null) && (userId != null)) {
                            AppHelper.logWithTime("Saving initial cookie for userId: " + account2.getUserId());
                            account2.setCookie(activity, cookie);
                        }
                        if (localUser.getLocale() != null) {
                            // The locale goes into the account's own preferences, not the default
                            // ones.
                            account2.getPreferences(activity.getApplicationContext()).edit().putString("pref_facebook_locale", localUser.getLocale()).commit();
                        }
                        return account2;

                    }
                    catch (SQLException localSQLException)
                    {
                        localSQLException.printStackTrace();
                        return null;
                    }
                    finally
                    {
                        AccountDatabase2.release();
                    }
                }

            }

            catch (Throwable localThrowable)
            {
                // Any failure, including runtime errors while parsing, is printed, and the method
                // falls through to return null.
                localThrowable.printStackTrace();
            }
        return null;
    }
}
