/*
 * Positive-button handler for the dialog that ErrorDialogReceiver shows. It clears the receiver's
 * dialogShown flag so later errors can be shown again, starts the
 * uk.co.senab.blueNotify.action.LOGIN activity, and finishes the current activity.
 */
package uk.co.senab.blueNotify.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class ErrorDialogReceiver$1 implements android.content.DialogInterface.OnClickListener {
	final ErrorDialogReceiver receiver;
	final Activity activity;

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		receiver.dialogShown = false;
		Intent intent = new Intent("uk.co.senab.blueNotify.action.LOGIN");
		activity.startActivity(intent);
        activity.finish();
	}

	ErrorDialogReceiver$1(ErrorDialogReceiver errordialogreceiver, Activity activity1) {
		receiver = errordialogreceiver;
		activity = activity1;
	}
}
