package uk.co.senab.blueNotify.fragments;

import android.content.DialogInterface;

import uk.co.senab.blueNotify.model.Post;

final class PostFragmentClosure6 implements DialogInterface.OnClickListener {

	final PostFragment fragment;
	final Post post;

	PostFragmentClosure6(PostFragment fragment, Post post) {
		this.fragment = fragment;
		this.post = post;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		PostFragment.deleteComment(fragment, post.getId());
	}
}
