/*
 * Maps one row of the accounts table through ORMLite annotations and bundles the static queries
 * and writes for that table; each takes an AccountDatabase and returns null, false or -1 when it
 * is null. Changing which account is active or default runs SetActiveCallable or
 * SetDefaultCallable inside a database transaction, clearing the flag on other rows before setting
 * it on the chosen one. Per-account settings that are not columns, such as the SSO flag,
 * chat-permission flag and cookie, live in a SharedPreferences file named after the user id. Login
 * state is read from the token and expiry fields, which markNeedLogin overwrites with marker
 * values.
 */
package com.handmark.friendcaster.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.facebook.android.Facebook;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;

@DatabaseTable(tableName = "accounts")
public class Account2
        implements Serializable
{
    /**
     * Primary key, and also the SharedPreferences file name used by getPreferences, so a different
     * id means a different settings file.
     */
    @DatabaseField(id = true, columnName = "user_id")
    private String userId;

    @DatabaseField(canBeNull = false, columnName = "user_name")
    private String userName;

    @DatabaseField(columnName = "access_token", canBeNull = false)
    private String accessToken;

    /**
     * Expiry in milliseconds since the epoch, compared with System.currentTimeMillis in
     * isLoggedIn; 0 means the token never expires and -1 is written by markNeedLogin to force a
     * fresh login.
     */
    @DatabaseField(columnName = "access_expires")
    private long accessExpires;

    /**
     * SetDefaultCallable sets this on the chosen row and clears it on every other flagged row;
     * getDefaultAccount takes the first flagged row.
     */
    @DatabaseField(columnName = "is_default")
    private boolean isDefault;

    @DatabaseField(columnName = "is_active")
    private boolean isActive;

    @DatabaseField(columnName = "c2dm_access_token")
    private String c2dmAccessToken;

    /**
     * Looks up by primary key; queryForId returns null when no row has that id.
     */
    public static Account2 findById(AccountDatabase database, String userId)
            throws SQLException
    {
        if ((database == null) || (userId == null))
        {
            return null;
        }

        Dao<Account2, String> dao = database.getAccountDao();

        return dao.queryForId(userId);
    }

    public static List<Account2> listAccounts(AccountDatabase database)
            throws SQLException
    {
        if (database == null)
        {
            return null;
        }

        Dao<Account2, String> dao = database.getAccountDao();
        QueryBuilder<Account2, String> qb = dao.queryBuilder();
        // Ascending by user name, so list order follows the display name rather than insertion
        // order.
        qb.orderBy("user_name", true);
        PreparedQuery<Account2> pq = qb.prepare();

        return dao.query(pq);
    }

    static Account2 getActiveAccount(AccountDatabase database)
            throws SQLException
    {
        if (database == null)
        {
            return null;
        }

        Dao<Account2, String> dao = database.getAccountDao();
        QueryBuilder<Account2, String> qb = dao.queryBuilder();
        qb.where().eq("is_active", true);
        PreparedQuery<Account2> pq = qb.prepare();
        Account2 account = dao.queryForFirst(pq);

        // No row is flagged active. With exactly one stored account, that account is promoted and
        // persisted as active; with zero or several accounts the method returns null and leaves
        // the table unchanged.
        if (account == null)
        {
            if (countAccounts(database) == 1L)
            {
                account = dao.queryForAll().get(0);
                setActiveAccount(database, account);
            }
        }

        return account;
    }

    static Account2 getDefaultAccount(AccountDatabase database)
            throws SQLException
    {
        if (database == null)
        {
            return null;
        }

        Dao<Account2, String> dao = database.getAccountDao();
        QueryBuilder<Account2, String> qb = dao.queryBuilder();
        qb.where().eq("is_default", true);
        PreparedQuery<Account2> pq = qb.prepare();
        Account2 account = dao.queryForFirst(pq);

        // Same fallback as getActiveAccount, promoting the sole stored account to default.
        if (account == null)
        {
            if (countAccounts(database) == 1L)
            {
                account = dao.queryForAll().get(0);
                setDefaultAccount(database, account);
            }
        }

        return account;
    }

    public static void saveAccount(AccountDatabase database, Account2 account)
            throws SQLException
    {
        if ((database == null) || (account == null))
        {
            return;
        }

        Dao<Account2, String> dao = database.getAccountDao();
        // Inserts when no row has this user_id, otherwise overwrites every column of the existing
        // row with this object's fields.
        dao.createOrUpdate(account);
    }

    public static long countAccounts(AccountDatabase database)
            throws SQLException
    {
        if (database == null)
        {
            // -1 marks a missing database, distinct from a real count of 0.
            return -1L;
        }

        Dao<Account2, String> dao = database.getAccountDao();
        return dao.countOf();
    }

    public static boolean deleteAccount(AccountDatabase database,
                                        Account2 account)
            throws SQLException
    {
        if (database == null)
        {
            return false;
        }

        Dao<Account2, String> dao = database.getAccountDao();
        // Deletes by the object's user_id; true means at least one row was removed.
        int rows = dao.delete(account);

        return rows > 0;
    }

    public static void setActiveAccount(AccountDatabase database, Account2 account)
            throws SQLException
    {
        if ((database == null))
        {
            return;
        }

        Log.i("FC-Account", "setActiveAccount: " + account.userId);
        // The callable clears is_active on every flagged row and then sets it on this account, all
        // in one transaction, so a failure rolls back the whole switch.
        database.runInTransaction(new SetActiveCallable(database, account));
    }

    public static void setDefaultAccount(AccountDatabase database,
                                         Account2 account)
            throws SQLException
    {
        if ((database == null))
        {
            return;
        }

        Log.i("FC-Account", "setMainAccount: " + account.userId);
        // Same pattern as setActiveAccount, applied to the is_default column.
        database.runInTransaction(new SetDefaultCallable(database, account));
    }

    /**
     * No-argument constructor that ORMLite uses to build instances from query rows.
     */
    public Account2()
    {
    }

    /**
     * New accounts start neither active nor default; those flags change through the transaction
     * callables.
     */
    public Account2(String userId, String userName, String accessToken, long accessExpires)
    {
        this.userId = userId;
        this.userName = userName;
        this.isActive = false;

        this.accessToken = accessToken;
        this.accessExpires = accessExpires;
    }

    public final String getAccessToken() {
        return this.accessToken;
    }

    public final String getC2dmAccessToken() {
        return this.c2dmAccessToken;
    }

    public final SharedPreferences getPreferences(Context context) {
        return getPreferences(context, 0);
    }

    public final SharedPreferences getPreferences(Context context, int mode) {
        // Each account gets its own preferences file named by its user id, opened through the
        // application context.
        return context.getApplicationContext().getSharedPreferences(this.userId, mode);
    }

    public final String getUserId() {
        return this.userId;
    }

    public final String getUserName() {
        return this.userName;
    }

    public final boolean isDefault() {
        return this.isDefault;
    }

    public final boolean isLoggedIn() {
        // Logged in requires a token and either no expiry (0) or an expiry still in the future.
        // After markNeedLogin the expiry is -1, which is neither 0 nor later than the current
        // time, so this returns false even though the token string is non-null.
        return (this.accessToken != null) && ((this.accessExpires == 0L) || (System.currentTimeMillis() < this.accessExpires));
    }

    /**
     * Popups show the active account's notifications only
     */
    public final boolean isPopupEnabled() {
        return this.isActive;
    }

    public final void logOut(AccountDatabase database) throws SQLException {
        markNeedLogin(database, true);
    }

    public final void markNeedLogin(AccountDatabase database, boolean logout) throws SQLException {
        // Forces re-login without deleting the row: the -1 expiry fails isLoggedIn, and the marker
        // token is what checkSession looks for, with the log-out marker telling a user log-out
        // apart from a plain NEED_LOGIN.
        this.accessExpires = (-1L);

        this.accessToken = (logout ? "NEED_LOGIN_FOR_LOG_OUT" : "NEED_LOGIN");

        // Persists the markers before making this the active account, because the active switch
        // writes this same object again through SetActiveCallable.
        database.getAccountDao().update(this);

        AccountManager2.setActiveAccount(database, this);
    }

    public final boolean isSessionValid(Context context)
    {
        // checkSession returns true when a login is needed, so the result is inverted here.
        return !checkSession(context, true);
    }

    public final boolean checkSession(Context context, boolean validate)
    {
        if (validate) {
            // With validate set, the plain NEED_LOGIN marker or a false validateSession means a
            // login is needed; the log-out marker is not matched here and falls through to
            // validateSession.
            return ("NEED_LOGIN".equals(this.accessToken)) || (!validateSession(context, new Facebook("")));
        }

        // Without validation only the log-out marker counts, so an expired or NEED_LOGIN session
        // returns false.
        return "NEED_LOGIN_FOR_LOG_OUT".equals(this.accessToken);
    }

    public final boolean validateSession(Context context, Facebook facebook)
    {
        // Hands the stored token, the expiry and this account's SSO flag to the supplied Facebook
        // object and returns the result of its no-argument a() call.
        facebook.b(this.accessToken);
        facebook.a(this.accessExpires);
        facebook.a(isSsoAuth(context));

        return facebook.a();
    }

    /**
     * Makes this the active account (and the default one if asked) and tells the running services
     */
    public final void switchTo(Context context, boolean makeDefault)
    {
        // The Context overloads update the database and the caches in AccountManager2 before the
        // broadcast goes out, so receivers that read the active account get this one.
        AccountManager2.setActiveAccount(context, this);
        if (makeDefault) {
            AccountManager2.setDefaultAccount(context, this);
        }

        // The action string matches AccountManager2.getAccountChangedFilter and the user id
        // travels as an extra; LocalBroadcastManager delivers only within this app's process.
        Intent intent = new Intent("com.handmark.friendcaster.core.account.ACTION_ACCOUNT_CHANGED");
        intent.putExtra("com.handmark.friendcaster.core.accounts.ACCOUNT_ID", this.userId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public final boolean isSameAccount(Account2 account) {
        // Identity is the user id alone, so other fields may differ; a null argument gives false.
        return account != null ? this.userId.equals(account.userId) : false;
    }

    public final void setC2dmAccessToken(String c2dmAccessToken)
    {
        this.c2dmAccessToken = c2dmAccessToken;
    }

    /**
     * Changes only the in-memory flag; SetActiveCallable persists it with dao.update.
     */
    final void setActive(boolean active) {
        this.isActive = active;
    }

    final void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public final void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public final void setAccessExpires(long accessExpires) {
        this.accessExpires = accessExpires;
    }

    public final boolean isSsoAuth(Context context) {
        return getPreferences(context, 0).getBoolean("sso_auth", false);
    }

    public final void setSsoAuth(Context context, boolean ssoAuth)
    {
        // commit writes synchronously, and its success result is ignored.
        getPreferences(context, 0).edit().putBoolean("sso_auth", ssoAuth).commit();
    }

    public final void setNeedLoginForChatPermission(Context context, boolean needLogin) {
        getPreferences(context, 0).edit().putBoolean("need_login_for_chat_permission", needLogin).commit();
    }

    public final boolean needsLoginForChatPermission(Context context)
    {
        return getPreferences(context, 0).getBoolean("need_login_for_chat_permission", false);
    }

    public final String getCookie(Context context)
    {
        // Null when no cookie has been stored for this account.
        return getPreferences(context, 0).getString("cookie", null);
    }

    public final void setCookie(Context context, String cookie)
    {
        getPreferences(context, 0).edit().putString("cookie", cookie).commit();
    }
}
