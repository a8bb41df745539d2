/*
 * Handles a tap in the comment-or-unlike dialog, which is shown for a post the user already likes.
 * Commenting forwards the post to the fragment's post click listener and does nothing if none is
 * set. Unliking goes through the fragment's static unlikePost bridge, and other indexes are
 * ignored.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.DialogInterface;

import uk.co.senab.blueNotify.model.Post;

final class StreamListFragment$7 implements DialogInterface.OnClickListener {
	final StreamListFragment fragment;
	final Post post;

	StreamListFragment$7(StreamListFragment f, Post p) {
		fragment = f;
		post = p;
	}

	/**
	 * 
	 * @param dialog
	 * @param which
	 *            the selected item: 0 to comment, 1 to unlike
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0: {
			if (fragment.getPostClickListener() != null) {
				fragment.getPostClickListener().onPostClicked(post);
			}
			break;
		}
		case 1:
			StreamListFragment.unlikePost(fragment, post);
			break;
		}
	}
}
