/*
 * Positive button handler for the delete confirmation dialog. It keeps the post chosen in the
 * context menu and asks the fragment to delete it by its id.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.DialogInterface;

import uk.co.senab.blueNotify.model.Post;

final class StreamListFragment$4 implements DialogInterface.OnClickListener {
	final StreamListFragment fragment;
	final Post post;

	StreamListFragment$4(StreamListFragment f, Post p) {
		fragment = f;
		post = p;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		StreamListFragment.deleteComment(fragment, post.getId());
	}
}
