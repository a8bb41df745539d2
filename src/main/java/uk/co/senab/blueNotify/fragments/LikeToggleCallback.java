/*
 * Finishes a like request on a post after a true result. In toggle mode it marks the post liked or
 * unliked, hides the liking indicator and reloads; otherwise it only fetches the comments again.
 */
package uk.co.senab.blueNotify.fragments;

import uk.co.senab.blueNotify.asynctasks.FragmentAsyncTask;
import uk.co.senab.blueNotify.model.Post;

final class LikeToggleCallback extends FragmentAsyncTask<PostFragment, Boolean> {

	final boolean liking;
	final boolean like;
	final Post post;

	/**
	 * refreshLikes is stored as liking, which selects toggle mode, and liked is stored as like,
	 * the new state to mark.
	 */
	public LikeToggleCallback(PostFragment taskFragment, boolean refreshLikes,
			boolean liked, Post post) {
		super(taskFragment);
		this.liking = refreshLikes;
		this.like = liked;
		this.post = post;
	}

	@Override
	protected final void onResult2(Boolean result) {
		if (result != null && result) {
			PostFragment fragment = getFragment();
			if (fragment != null) {
				if (liking) {
					// We've toggled the like
					if (like) {
						fragment.markLiked(post);
					} else {
						fragment.markUnliked(post);
					}
					fragment.setLikingVisible(false);
					fragment.reload();
				} else {
					fragment.fetchComments();
				}
			}
		}
	}

	@Override
	protected void onCancelCleanup() {
		super.onCancelCleanup();
		// On cancel, only toggle mode shows the liking indicator again.
		if (liking) {
			PostFragment fragment = getFragment();
			if (fragment != null)
				fragment.setLikingVisible(true);
		}
	}
}
