/*
 * Shares one accounts database among callers by reference count: each getDatabase adds a user,
 * each release drops one, and the release that takes the count to zero closes it, so the next
 * getDatabase opens it anew.
 */
package com.handmark.friendcaster.account;

import android.content.Context;

/**
 * Hands out the one {@link AccountDatabase} (accounts.db), counting its users: the last
 * {@link #release()} closes it.
 */
public final class AccountDatabase2
{
    private static AccountDatabase database = null;
    private static int instanceCount = 0;

    public static synchronized AccountDatabase getDatabase(Context context)
    {
        if (database == null)
        {
            // Opening it on the application context keeps the shared database from holding on to
            // the caller's context.
            database = new AccountDatabase(context.getApplicationContext());
            instanceCount = 0;
        }

        instanceCount++;
        return database;
    }

    public static synchronized void release()
    {
        instanceCount--;

        if ((instanceCount <= 0) && (database != null))
        {
            database.close();
            database = null;
            instanceCount = 0;
        }
    }
}
