/*
 * Editor action handler for the comment field that submits the comment through
 * PostFragment.submitComment.
 */
package uk.co.senab.blueNotify.fragments;

import android.view.KeyEvent;
import android.widget.TextView;

final class PostFragmentCommentEditorActionListener implements TextView.OnEditorActionListener {

	final PostFragment fragment;

	PostFragmentCommentEditorActionListener(PostFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onEditorAction(TextView paramTextView, int paramInt, KeyEvent paramKeyEvent) {
		// 4 is the IME "send" action
		if (paramInt == 4) {
			PostFragment.submitComment(fragment);
			// Returning true marks the send action as handled; any other action returns false so
			// that default handling runs.
			return true;
		} else {
			return false;
		}
	}
}
