/*
 * After the likers map is applied, shows the likes when the post has none, when a reload is forced
 * or when its map is non-empty. Otherwise it fetches the post again.
 */
package uk.co.senab.blueNotify.fragments;

import uk.co.senab.blueNotify.model.Post;

final class PostCallback extends PostMapCallback {

	final boolean forceReload;

	public PostCallback(PostFragment fragment, Post post, boolean forceReload) {
		super(fragment, post);
		this.forceReload = forceReload;
	}

	@Override
	protected final void onPostLoaded(Post result) {
		PostFragment fragment = (PostFragment) this.getFragment();
		if (fragment != null) {
			// Example: 3 likes with an empty map and no forced reload lead to fetchPost(true).
			if ((result.getNumberLikes() == 0)
					|| forceReload
					|| ((result.getLikes() != null) && (result.getLikes().size() != 0))) {
				fragment.onLikesChanged(result);
			} else {
				fragment.fetchPost(true);
			}
		}
	}
}
