/*
 * Turns error broadcasts into a message for the activity it weakly holds. The message is built
 * from the error_title and error_message extras and shown as a dialog when show_dialog is true, or
 * as a toast when it is false or missing. While dialogShown is set, and until one of the three
 * dialog listeners clears it, further broadcasts show nothing.
 */
package uk.co.senab.blueNotify.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;

final class ErrorQuitDialogReceiver extends BroadcastReceiver {
	boolean dialogShown = false;
	WeakReference activityRef;

	@Override
	public final void onReceive(Context context, Intent intent) {
		String s = intent.getStringExtra("error_title");
		String s1 = intent.getStringExtra("error_message");
		boolean flag = intent.getBooleanExtra("show_dialog", false);
        Activity activity = (Activity)(activityRef.get());
		if(activity != null && !dialogShown) {
			// Example: title "Oops" and message "Try later" produce "Oops\n\nTry later". A missing
			// title leaves just the message, and two missing extras give an empty string.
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
				builder.setPositiveButton(R.string.ok, new ErrorQuitDialogReceiver$1(this, activity));
				builder.setNegativeButton(R.string.quit_button, new ErrorQuitDialogReceiver$2(this));
				builder.setOnCancelListener(new ErrorQuitDialogReceiver$3(this));
				builder.create().show();
				dialogShown = true;
			} else {
                AppHelper.showToast(activity, s2, true);
            }
		}
	}

	public ErrorQuitDialogReceiver(Activity activity) {
		activityRef = new WeakReference(activity);
	}
}
