/*
 * Negative-button handler for ErrorQuitDialogReceiver's dialog. Clearing dialogShown is all it
 * does, which allows the next error broadcast to be displayed.
 */
package uk.co.senab.blueNotify.activity;

import android.content.DialogInterface;

final class ErrorQuitDialogReceiver$2 implements android.content.DialogInterface.OnClickListener {
	final ErrorQuitDialogReceiver receiver;

	@Override
	public final void onClick(DialogInterface dialoginterface, int i) {
		receiver.dialogShown = false;
	}

	ErrorQuitDialogReceiver$2(ErrorQuitDialogReceiver errorquitdialogreceiver) {
		receiver = errorquitdialogreceiver;
	}
}
