/*
 * OK-button handler for LoginErrorReceiver's dialog. It clears dialogShown, starts the
 * uk.co.senab.blueNotify.action.LOGIN activity, and finishes the activity that showed the dialog.
 */
package uk.co.senab.blueNotify.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class LoginErrorReceiver$1 implements android.content.DialogInterface.OnClickListener {
	final LoginErrorReceiver receiver;
	final Activity activity;

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		receiver.dialogShown = false;
		Intent intent = new Intent("uk.co.senab.blueNotify.action.LOGIN");
		// The same flag is added in LoginErrorReceiver$2, so pressing OK and cancelling launch the
		// login action identically.
		intent.addFlags(0x4000000);
        activity.startActivity(intent);
        activity.finish();
	}

	LoginErrorReceiver$1(LoginErrorReceiver loginerrorreceiver, Activity activity1) {
		receiver = loginerrorreceiver;
		activity = activity1;
	}
}
