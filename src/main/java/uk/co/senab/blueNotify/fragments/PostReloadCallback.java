/*
 * Passes a reloaded Post, which may be null, to the fragment's onPostLoaded if the fragment still
 * exists.
 */
package uk.co.senab.blueNotify.fragments;

import uk.co.senab.blueNotify.asynctasks.FragmentAsyncTask;
import uk.co.senab.blueNotify.model.Post;

final class PostReloadCallback extends FragmentAsyncTask<PostFragment, Post> {

	public PostReloadCallback(PostFragment fragment) {
		super(fragment, false);
	}

	@Override
	protected final void onResult2(Post post) {
		PostFragment fragment = getFragment();
		if (fragment != null)
			fragment.onPostLoaded(post);
	}
}
