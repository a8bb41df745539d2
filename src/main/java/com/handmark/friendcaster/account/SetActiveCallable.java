/*
 * Runs inside AccountDatabase.runInTransaction to move the active flag: every row currently
 * flagged is cleared and written back, then the given account is flagged and written.
 */
package com.handmark.friendcaster.account;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

final class SetActiveCallable implements Callable {
    final AccountDatabase database;
    final Account2 account;


    SetActiveCallable(AccountDatabase database, Account2 account)
    {
        this.database = database;
        this.account = account;
    }


    @Override
	public final Object call() throws SQLException
    {
        Dao<Account2, String> dao = database.getAccountDao();
        QueryBuilder<Account2, String> qb = dao.queryBuilder();
        qb.where().eq("is_active", true);
        PreparedQuery<Account2> pq = qb.prepare();
        List<Account2> accounts = dao.query(pq);

        if (!accounts.isEmpty())
        {
            for (Account2 other : accounts)
            {
                other.setActive(false);
                dao.update(other);
            }
        }

        // Setting the target last makes it end up active even if it was among the rows just
        // cleared; update also writes all of its other in-memory fields.
        account.setActive(true);
        dao.update(account);

        return null;
    }
}
