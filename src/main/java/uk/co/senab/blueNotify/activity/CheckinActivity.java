/*
 * Hosts CheckinFragment in a dialog-style activity and reacts to how the activity was launched.
 * initViews adds the fragment. handleIntent then either returns a home-screen shortcut that
 * reopens this activity, or, on a normal launch with several accounts, removes the fragment and
 * asks which account to use. Picking an account restarts the checkin flow through IntentFactory
 * for that user and finishes this instance; cancelling the picker just finishes.
 */
package uk.co.senab.blueNotify.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.Menu;

import java.util.List;

import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountManager2;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.fragments.CheckinFragment;

public class CheckinActivity extends FPlusDialogFragmentActivity {

    CheckinFragment checkinFragment;

    public CheckinActivity() {
        // Set in the constructor so the flag is in place before any lifecycle callback runs.
        noTitle = true;
    }

    /**
     * Refresh requests are ignored by this screen.
     */
    @Override
    public final void setRefreshing(boolean refreshing) {
    }

    @Override
    protected final void initViews() {
        checkinFragment = new CheckinFragment();

        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().add(R.id.content_pane, checkinFragment).commitAllowingStateLoss();
    }

    @Override
    protected final void handleIntent(Intent intent) {
        String action = intent.getAction();

        if (Intent.ACTION_CREATE_SHORTCUT.equals(action)) {
            Intent internalCameraIntent = new Intent(Intent.ACTION_MAIN);
            // The explicit class and ACTION_MAIN make the shortcut reopen this activity through
            // the ACTION_MAIN branch below.
            internalCameraIntent.setClassName(this, CheckinActivity.class.getName());
            internalCameraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Intent shortcutResult = new Intent();
            shortcutResult.putExtra(Intent.EXTRA_SHORTCUT_INTENT, internalCameraIntent);
            shortcutResult.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.checkin));
            shortcutResult.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource
                    .fromContext(CheckinActivity.this, R.drawable.icon_home_checkins));

            setResult(RESULT_OK, shortcutResult);
            finish();
        } else if (Intent.ACTION_MAIN.equals(action)) {
            List<Account2> accounts = AccountManager2.getAccounts(CheckinActivity.this);
            // A null list, or one with zero or one account, keeps the fragment; with two or more
            // accounts the user must choose first.
            if (null != accounts && accounts.size() > 1) {
                // Remove the checkin fragment
                final FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction().remove(checkinFragment).commitAllowingStateLoss();

                showAccountPicker(accounts);
            }
        }
    }

    private void showAccountPicker(final List<Account2> accounts) {
        int accountsCount = accounts.size();
        // Each name is stored at the same index as its account, so the picker's which value maps
        // straight back.
        String[] accountNames = new String[accountsCount];

        for (int i = 0; i < accountsCount; i++) {
            Account2 a = accounts.get(i);
            accountNames[i] = a.getUserName();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(CheckinActivity.this);
        builder.setIcon(R.drawable.icon);
        builder.setTitle(R.string.choose_account_to_post_from);
        builder.setItems(accountNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which < accounts.size()) {
                    Account2 a = accounts.get(which);
                    Intent i = IntentFactory.checkinIntent();
                    i = IntentFactory.loginIntent(a.getUserId(), i);
                    startActivity(i);
                    finish();
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface arg0) {
                // With the fragment already removed there is nothing left on screen, so cancelling
                // closes the activity.
                finish();
            }
        });

        builder.create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }
}
