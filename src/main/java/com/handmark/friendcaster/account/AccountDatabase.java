/*
 * Opens the local SQLite file holding the accounts table through ORMLite, creating the table on
 * first use and handing out the DAO and the transactions used by Account2 and the two callables.
 * Both entry points refuse to run on a closed helper by throwing SQLException.
 */
package com.handmark.friendcaster.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public final class AccountDatabase
        extends OrmLiteSqliteOpenHelper
{
    private static final String DATABASE_NAME = "accounts.db";
    /**
     * Raising this number makes the helper call onUpgrade on existing installs, which drops the
     * table.
     */
    private static final int DATABASE_VERSION = 5;
    private final String tag = getClass().getName();

    public AccountDatabase(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase db, ConnectionSource connectionSource)
    {
        try
        {
            TableUtils.createTable(connectionSource, Account2.class);
        }
        catch (SQLException e)
        {
            Log.e(this.tag, "Could not create new table", e);
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion)
    {
        try
        {
            // Drops the accounts table, ignoring errors if it is absent, and recreates it empty,
            // so every stored account and token is lost; no version-by-version migration is
            // attempted.
            TableUtils.dropTable(connectionSource, Account2.class, true);
            onCreate(db, connectionSource);
        }
        catch (SQLException e)
        {
            Log.e(this.tag, "Could not upgrade the tables", e);
        }
    }

    public final Dao<Account2, String> getAccountDao()
            throws SQLException
    {
        if (!isOpen()) {
            throw new SQLException("Database Is Not Open");
        }

        return DaoManager.createDao(getConnectionSource(), Account2.class);
    }

    public final void runInTransaction(Callable<Void> callable)
            throws SQLException
    {
        if (!isOpen()) {
            throw new SQLException("Database Is Not Open");
        }

        ConnectionSource connectionSource = super.getConnectionSource();

        if (connectionSource != null)
        {
            TransactionManager tm = new TransactionManager(connectionSource);
            // Commits when the callable returns and rolls back if it throws, so the clear-then-set
            // updates in the callables apply together or not at all.
            tm.callInTransaction(callable);
        }
        else
        {
            // In this branch the callable never runs and no exception reaches the caller.
            Log.e(this.tag, "Connection Source was null. This shouldn't happen!");
        }
    }
}
