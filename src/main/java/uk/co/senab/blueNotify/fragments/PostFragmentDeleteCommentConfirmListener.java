/*
 * Confirm button handler that deletes a comment through PostFragment.deleteComment.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.DialogInterface;

import uk.co.senab.blueNotify.model.Post;

final class PostFragmentDeleteCommentConfirmListener implements DialogInterface.OnClickListener {

	final PostFragment fragment;
	final Post post;

	PostFragmentDeleteCommentConfirmListener(PostFragment fragment, Post post) {
		this.fragment = fragment;
		this.post = post;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		// The id comes from the Post captured when this listener was made, not from the fragment's
		// current post.
		PostFragment.deleteComment(fragment, post.getId());
	}
}
