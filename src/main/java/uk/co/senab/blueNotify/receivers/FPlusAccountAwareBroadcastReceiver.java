/*
 * Fans one broadcast out to accounts. The final onReceive calls onAccountReceived once per account
 * from AccountManager2, in list order. A null list means no calls at all.
 */
package uk.co.senab.blueNotify.receivers;

import android.content.Context;
import android.content.Intent;

import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountManager2;

import java.util.List;

public abstract class FPlusAccountAwareBroadcastReceiver extends FPlusBroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        final List<Account2> accounts = AccountManager2.getAccounts(context);
        if (accounts != null) {
            for (Account2 account : accounts) {
                onAccountReceived(context, intent, account);
            }
        }
    }

    public abstract void onAccountReceived(Context context, Intent intent, Account2 account);
}
