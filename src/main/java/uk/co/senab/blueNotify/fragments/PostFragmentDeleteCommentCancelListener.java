/*
 * Dialog button handler that only cancels the dialog it belongs to; it does not touch the
 * fragment.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.DialogInterface;

final class PostFragmentDeleteCommentCancelListener implements DialogInterface.OnClickListener {

	final PostFragment fragment;

	PostFragmentDeleteCommentCancelListener(PostFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		paramDialogInterface.cancel();
	}
}
