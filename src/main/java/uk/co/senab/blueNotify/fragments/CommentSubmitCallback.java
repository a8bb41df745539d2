/*
 * Re-enables comment input after a submission finishes, raising the post's comment count first
 * when the result is true. The second flag passed to setInputEnabled carries that success. If the
 * task is cancelled, setInputEnabled is called with false for both flags instead.
 */
package uk.co.senab.blueNotify.fragments;

import uk.co.senab.blueNotify.asynctasks.FragmentAsyncTask;
import uk.co.senab.blueNotify.model.Post;

final class CommentSubmitCallback extends FragmentAsyncTask<PostFragment, Boolean> {

	final Post post;

	public CommentSubmitCallback(PostFragment fragment, Post post) {
		super(fragment);
		this.post = post;
	}

	@Override
	protected final void onResult2(Boolean result) {
		PostFragment fragment = getFragment();
		if (fragment != null) {
			if (result != null && result)
				fragment.incrementCommentCount(post);
			fragment.setInputEnabled(true, (result != null && result));
		}
	}

	@Override
	protected void onCancelCleanup() {
		super.onCancelCleanup();
		PostFragment fragment = getFragment();
		if (fragment != null)
			fragment.setInputEnabled(false, false);
	}
}
