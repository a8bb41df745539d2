/*
 * Click handler for the submit button that follows the same PostFragment.submitComment path as the
 * editor send action.
 */
package uk.co.senab.blueNotify.fragments;

import android.view.View;

final class PostFragmentCommentSubmitClickListener implements View.OnClickListener {

	final PostFragment fragment;

	PostFragmentCommentSubmitClickListener(PostFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View paramView) {
		PostFragment.submitComment(fragment);
	}
}
