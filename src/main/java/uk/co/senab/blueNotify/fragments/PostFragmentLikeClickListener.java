/*
 * Click handler that likes the fragment's current post, reading fragment.post at click time, so
 * that field must be non-null then.
 */
package uk.co.senab.blueNotify.fragments;

import android.view.View;

final class PostFragmentLikeClickListener implements View.OnClickListener {

	final PostFragment fragment;

	PostFragmentLikeClickListener(PostFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View paramView) {
		PostFragment.sendLike(fragment, fragment.post.getId());
	}
}
