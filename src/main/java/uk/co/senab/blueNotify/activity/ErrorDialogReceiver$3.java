/*
 * Cancel handler for ErrorDialogReceiver's dialog. Resetting dialogShown lets a later error
 * broadcast show a dialog again.
 */
package uk.co.senab.blueNotify.activity;

import android.content.DialogInterface;

final class ErrorDialogReceiver$3 implements android.content.DialogInterface.OnCancelListener {
	final ErrorDialogReceiver receiver;

	@Override
	public final void onCancel(DialogInterface dialoginterface) {
		receiver.dialogShown = false;
	}

	ErrorDialogReceiver$3(ErrorDialogReceiver errordialogreceiver) {
		receiver = errordialogreceiver;
	}
}
