/*
 * Called when ErrorQuitDialogReceiver's dialog is cancelled. It resets dialogShown so a later
 * error broadcast is not suppressed.
 */
package uk.co.senab.blueNotify.activity;

import android.content.DialogInterface;

final class ErrorQuitDialogReceiver$3 implements android.content.DialogInterface.OnCancelListener {
	final ErrorQuitDialogReceiver receiver;

	@Override
	public final void onCancel(DialogInterface dialoginterface) {
		receiver.dialogShown = false;
	}

	ErrorQuitDialogReceiver$3(ErrorQuitDialogReceiver errorquitdialogreceiver) {
		receiver = errorquitdialogreceiver;
	}
}
