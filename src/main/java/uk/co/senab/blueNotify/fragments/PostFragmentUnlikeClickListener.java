/*
 * Click handler that removes the like on the fragment's current post, reading its id from
 * fragment.post at click time.
 */
package uk.co.senab.blueNotify.fragments;

import android.view.View;

final class PostFragmentUnlikeClickListener implements View.OnClickListener {

	final PostFragment fragment;

	PostFragmentUnlikeClickListener(PostFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View paramView) {
		PostFragment.sendUnlike(fragment, fragment.post.getId());
	}
}
