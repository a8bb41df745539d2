/*
 * Click handler that shows the likers of the fragment's current post, read from fragment.post when
 * clicked.
 */
package uk.co.senab.blueNotify.fragments;

import android.view.View;

final class PostFragmentShowLikersClickListener implements View.OnClickListener {

	final PostFragment fragment;

	PostFragmentShowLikersClickListener(PostFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View paramView) {
		fragment.showLikers(fragment.post);
	}
}
