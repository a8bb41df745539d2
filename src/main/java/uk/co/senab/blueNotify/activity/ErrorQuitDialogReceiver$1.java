/*
 * OK-button handler for ErrorQuitDialogReceiver's dialog. It resets dialogShown so a new error can
 * be reported, launches the uk.co.senab.blueNotify.action.LOGIN activity, and then finishes the
 * activity that showed the dialog.
 */
package uk.co.senab.blueNotify.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class ErrorQuitDialogReceiver$1 implements android.content.DialogInterface.OnClickListener {
	final ErrorQuitDialogReceiver receiver;
	final Activity activity;

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		receiver.dialogShown = false;
		Intent intent = new Intent("uk.co.senab.blueNotify.action.LOGIN");
		activity.startActivity(intent);
        activity.finish();
	}

	ErrorQuitDialogReceiver$1(ErrorQuitDialogReceiver errorquitdialogreceiver, Activity activity1) {
		receiver = errorquitdialogreceiver;
		activity = activity1;
	}
}
