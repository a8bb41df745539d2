/*
 * Cancel handler for LoginErrorReceiver's dialog. It takes the same path as the OK button: it
 * resets dialogShown, launches the uk.co.senab.blueNotify.action.LOGIN activity with the same
 * intent flag, and finishes the activity, so backing out also leads to the login action.
 */
package uk.co.senab.blueNotify.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class LoginErrorReceiver$2 implements android.content.DialogInterface.OnCancelListener {
	final LoginErrorReceiver receiver;
	final Activity activity;

	@Override
	public final void onCancel(DialogInterface dialoginterface) {
		receiver.dialogShown = false;
		Intent intent = new Intent("uk.co.senab.blueNotify.action.LOGIN");
		intent.addFlags(0x4000000);
        activity.startActivity(intent);
        activity.finish();
	}

	LoginErrorReceiver$2(LoginErrorReceiver loginerrorreceiver, Activity activity1) {
		receiver = loginerrorreceiver;
		activity = activity1;
	}
}
