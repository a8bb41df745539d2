/*
 * Handles the result of deleting a comment: on a true result it lowers the post's comment count,
 * refreshes the local post and fetches the comments again, in that order. A null or false result
 * leaves the fragment untouched.
 */
package uk.co.senab.blueNotify.fragments;

import uk.co.senab.blueNotify.asynctasks.FragmentAsyncTask;
import uk.co.senab.blueNotify.model.Post;

final class CommentDeleteCallback extends FragmentAsyncTask<PostFragment, Boolean> {

	final Post post;

	public CommentDeleteCallback(PostFragment fragment, Post post) {
		super(fragment);
		this.post = post;
	}

	@Override
	protected final void onResult2(Boolean result) {
		if (result != null && result) {
			PostFragment fragment = getFragment();
			if (fragment != null) {
				fragment.decrementCommentCount(post);
				fragment.refreshLocalPost();
				fragment.fetchComments();
			}
		}
	}
}
