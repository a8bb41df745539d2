/*
 * Stores the likers map on the post, even when it is null, and then passes the post to
 * onPostLoaded. The default onPostLoaded shows the likers; subclasses replace only that step,
 * because onResult2 is final.
 */
package uk.co.senab.blueNotify.fragments;

import java.util.HashMap;

import uk.co.senab.blueNotify.asynctasks.FragmentAsyncTask;
import uk.co.senab.blueNotify.model.Post;

class PostMapCallback extends
		FragmentAsyncTask<PostFragment, HashMap<String, String>> {

	final Post post;

	public PostMapCallback(PostFragment fragment, Post post) {
		super(fragment, false);
		this.post = post;
	}

	@Override
	protected final void onResult2(HashMap<String, String> likers) {
		post.setLikes(likers);
		onPostLoaded(post);
	}

	protected void onPostLoaded(Post post) {
		PostFragment fragment = getFragment();
		if (fragment != null)
			fragment.showLikers(post);
	}
}
