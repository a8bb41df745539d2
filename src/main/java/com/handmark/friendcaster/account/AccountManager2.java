/*
 * Gives app code Context-based access to accounts, caching the active and default accounts in two
 * static volatile fields shared by every caller. Each Context method obtains a database from
 * AccountDatabase2, delegates to Account2's static helpers and calls release in a finally block.
 * Exceptions are printed and swallowed, so callers see null, 0 or an unchanged cache instead. The
 * caches fill lazily on first read, are replaced only after a successful write, and are cleared
 * when the matching account is deleted.
 */
package com.handmark.friendcaster.account;

import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import java.util.List;

public final class AccountManager2
{
    private static volatile Account2 activeAccount = null;
    private static volatile Account2 defaultAccount = null;

    public static IntentFilter getAccountChangedFilter()
    {
        return new IntentFilter("com.handmark.friendcaster.core.account.ACTION_ACCOUNT_CHANGED");
    }

    public static final Account2 getActiveAccount(Context context)
    {
        // A null cache is re-queried on every call, so while no account is active each call
        // reaches the database.
        if (activeAccount == null)
        {
            AccountDatabase database = AccountDatabase2.getDatabase(context);
            try {
                activeAccount = Account2.getActiveAccount(database);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
            	AccountDatabase2.release();
            }
        }
			
        return activeAccount;
    }

    public static final Account2 getDefaultAccount(Context context)
    {
        if (defaultAccount == null)
        {
            AccountDatabase database = AccountDatabase2.getDatabase(context);
            try
            {
                defaultAccount = Account2.getDefaultAccount(database);
            }
            catch (Exception e) {
                e.printStackTrace();
            } finally {
            	AccountDatabase2.release();
            }
        }

        return defaultAccount;
    }

    public static final Account2 getAccountById(Context context, String accountId)
    {
        AccountDatabase database = AccountDatabase2.getDatabase(context);
        try {
            return Account2.findById(database, accountId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	AccountDatabase2.release();
        }

        return null;
    }

    public static final void deleteAccount(Context context, Account2 account)
    {
        AccountDatabase database = AccountDatabase2.getDatabase(context);

        try
        {
            Account2.deleteAccount(database, account);

            // Cached entries are cleared only after the delete returns, matched by user id since
            // the cached object may be a different instance.
            if ((activeAccount != null) && (activeAccount.isSameAccount(account)))
            {
                activeAccount = null;
            }

            if ((defaultAccount != null) && (defaultAccount.isSameAccount(account)))
            {
                defaultAccount = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	AccountDatabase2.release();
        }
    }

    public static final List<Account2> getAccounts(Context context)
    {
        AccountDatabase database = AccountDatabase2.getDatabase(context);

        try {
            return Account2.listAccounts(database);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	AccountDatabase2.release();
        }

        return null;
    }

    public static final void setActiveAccount(Context context, Account2 account)
    {
        Log.i("AccountUtils", "setActiveAccount: " + account.getUserId());

        AccountDatabase database = AccountDatabase2.getDatabase(context);

        try
        {
            Account2.setActiveAccount(database, account);
            // The cache changes only after the transactional write returns without an exception.
            activeAccount = account;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	AccountDatabase2.release();
        }
    }

    /**
     * Overload for callers that already hold a database, such as Account2.markNeedLogin; it does
     * not call release and leaves the database to its owner.
     */
    public static final void setActiveAccount(AccountDatabase database, Account2 account)
    {
        Log.i("AccountUtils", "setActiveAccount: " + account.getUserId());

        try
        {
            Account2.setActiveAccount(database, account);
            activeAccount = account;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void setDefaultAccount(Context context, Account2 account)
    {
        Log.i("AccountUtils", "setDefaultAccount: " + account.getUserId());

        AccountDatabase database = AccountDatabase2.getDatabase(context);

        try
        {
            Account2.setDefaultAccount(database, account);
            defaultAccount = account;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	AccountDatabase2.release();
        }
    }

    public static final long getAccountCount(Context context)
    {
        AccountDatabase database = AccountDatabase2.getDatabase(context);
        try {
            return Account2.countAccounts(database);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
        	AccountDatabase2.release();
        }

        // Reached only after an exception. Account2.countAccounts itself returns -1 for a null
        // database, and that value is passed through unchanged.
        return 0L;
    }
}
