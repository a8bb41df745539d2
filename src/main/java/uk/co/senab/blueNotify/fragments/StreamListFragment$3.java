/*
 * Negative button handler for the delete confirmation dialog; it only cancels the dialog and
 * leaves the post untouched.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.DialogInterface;

final class StreamListFragment$3 implements DialogInterface.OnClickListener {
	final StreamListFragment fragment;

	StreamListFragment$3(StreamListFragment f) {
		fragment = f;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
