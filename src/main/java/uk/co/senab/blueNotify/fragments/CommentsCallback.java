/*
 * Merges a fetched page of comments into a Post and then tells the fragment that the post was
 * refreshed.
 */
package uk.co.senab.blueNotify.fragments;

import uk.co.senab.blueNotify.asynctasks.FragmentAsyncTask;
import uk.co.senab.blueNotify.model.CommentsResponse;
import uk.co.senab.blueNotify.model.Post;

final class CommentsCallback extends
		FragmentAsyncTask<PostFragment, CommentsResponse> {

	final Post post;
	final boolean refresh;

	public CommentsCallback(PostFragment fragment, Post post, boolean refresh) {
		super(fragment);
		this.post = post;
		this.refresh = refresh;
	}

	@Override
	protected final void onResult2(CommentsResponse result) {
		// The next-page key is stored for the post whenever a response arrives, even when its
		// comment list is null.
		if (result != null) {
			PostFragment fragment = getFragment();
			if (fragment != null)
				fragment.putNextPageKey(post.getId(), result.getAfter());
		}

		if (result != null && result.getComments() != null) {
			// On refresh the old comments are cleared first, so the page replaces them instead of
			// being appended.
			if (refresh)
				post.clearComments();
			post.addComments(result.getComments());
		}

		// onPostRefreshed runs even for a null result, so the fragment is notified after every
		// completion.
		PostFragment fragment = getFragment();
		if (fragment != null)
			fragment.onPostRefreshed(post);
	}

	@Override
	protected void onCancelCleanup() {
		super.onCancelCleanup();
		PostFragment fragment = getFragment();
		if (fragment != null)
			fragment.setLoadingVisible(true);
	}
}
