/*
 * Handles login error broadcasts. When the requires_login extra is true, it first logs the active
 * account out through AccountManager2 and AccountDatabase2, then reports error_title and
 * error_message to the weakly held activity. With requires_login set, the report is a cancelable
 * dialog whose OK and cancel paths both start the LOGIN action; without it, the report is a toast.
 */
package uk.co.senab.blueNotify.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.sql.SQLException;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import com.handmark.friendcaster.account.AccountDatabase2;
import com.handmark.friendcaster.account.AccountManager2;

final class LoginErrorReceiver extends BroadcastReceiver {
	boolean dialogShown = false;
	WeakReference activityRef;

	@Override
	public final void onReceive(Context context, Intent intent) {
		String s = intent.getStringExtra("error_title");
		String s1 = intent.getStringExtra("error_message");
		boolean flag = intent.getBooleanExtra("requires_login", false);
		if(flag) {
			// release() sits in finally, so it is reached whether logOut completes or throws
			// SQLException.
			try {
				AccountManager2.getActiveAccount(context).logOut(AccountDatabase2.getDatabase(context));
			} catch(SQLException sqlexception) {
				sqlexception.printStackTrace();
			} finally {
                AccountDatabase2.release();
            }
		}
		// The logout above runs even when the activity is gone or a dialog is already showing;
		// only the report depends on those conditions.
		Activity activity = (Activity)activityRef.get();
		if(activity != null && !dialogShown) {
			StringBuilder stringbuilder = new StringBuilder();
			if(s != null) {
				stringbuilder.append(s).append("\n\n");
			}
			if(s1 != null) {
                stringbuilder.append(s1);
            }
			String s2 = stringbuilder.toString();
			if(flag) {
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
				builder.setMessage(s2);
				builder.setPositiveButton(R.string.ok, new LoginErrorReceiver$1(this, activity));
				builder.setOnCancelListener(new LoginErrorReceiver$2(this, activity));
				AlertDialog alertdialog = builder.create();
				alertdialog.setCancelable(true);
				alertdialog.show();
				dialogShown = true;
			} else {
                AppHelper.showToast(activity, s2, true);
            }
		}
	}

	public LoginErrorReceiver(Activity activity) {
        activityRef = new WeakReference(activity);
	}
}
