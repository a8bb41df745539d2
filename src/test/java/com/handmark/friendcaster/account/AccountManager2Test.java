/*
 * Checks that accounts written straight into the account database through Account2 are seen by
 * AccountManager2. Two accounts are saved, the database is released, and each is made active in
 * turn. The database is then reopened to confirm that only the last activation keeps the active
 * flag. Logging that account out keeps its row but replaces its access token.
 */
package com.handmark.friendcaster.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountManager2Test {

	@Test
	public void anAccountSavedAndMadeActiveIsReadBackFromAccountsDb() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AccountDatabase database = AccountDatabase2.getDatabase(context);
		Account2.saveAccount(database, new Account2("1", "Ann", "token-a", 0L));
		Account2.saveAccount(database, new Account2("2", "Bob", "token-b", 0L));
		AccountDatabase2.release();

		AccountManager2.setActiveAccount(context, AccountManager2.getAccountById(context, "1"));
		AccountManager2.setActiveAccount(context, AccountManager2.getAccountById(context, "2"));

		assertTrue(context.getDatabasePath("accounts.db").exists());
		assertEquals(2L, AccountManager2.getAccountCount(context));
		assertEquals("2", AccountManager2.getActiveAccount(context).getUserId());
		assertEquals("token-b", AccountManager2.getAccountById(context, "2").getAccessToken());

		// only the last one stays active in the database
		database = AccountDatabase2.getDatabase(context);
		// queryForEq counts rows whose is_active column is true. Making account 2 active must have
		// cleared account 1's flag, so exactly one row matches.
		assertEquals(1, database.getAccountDao().queryForEq("is_active", true).size());
		assertEquals("Bob", Account2.getActiveAccount(database).getUserName());

		// logging out keeps the account but makes its session need a new login
		AccountManager2.getAccountById(context, "2").logOut(database);
		AccountDatabase2.release();
		assertEquals("NEED_LOGIN_FOR_LOG_OUT", AccountManager2.getAccountById(context, "2").getAccessToken());
	}
}
