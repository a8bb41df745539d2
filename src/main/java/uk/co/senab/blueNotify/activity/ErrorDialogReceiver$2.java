/*
 * Negative-button handler for ErrorDialogReceiver's dialog. It only resets dialogShown, so the
 * next error broadcast can open a new dialog.
 */
package uk.co.senab.blueNotify.activity;

import android.content.DialogInterface;

final class ErrorDialogReceiver$2 implements android.content.DialogInterface.OnClickListener {
	final ErrorDialogReceiver receiver;

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		receiver.dialogShown = false;
	}

	ErrorDialogReceiver$2(ErrorDialogReceiver errordialogreceiver) {
		receiver = errordialogreceiver;
	}
}
