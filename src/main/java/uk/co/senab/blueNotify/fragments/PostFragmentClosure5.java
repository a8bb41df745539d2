package uk.co.senab.blueNotify.fragments;

import android.content.DialogInterface;

final class PostFragmentClosure5 implements DialogInterface.OnClickListener {

	final PostFragment fragment;

	PostFragmentClosure5(PostFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		paramDialogInterface.cancel();
	}
}
