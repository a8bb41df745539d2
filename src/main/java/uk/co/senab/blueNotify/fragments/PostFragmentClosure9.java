package uk.co.senab.blueNotify.fragments;

import android.view.View;

final class PostFragmentClosure9 implements View.OnClickListener {

	final PostFragment fragment;

	PostFragmentClosure9(PostFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View paramView) {
		PostFragment.submitComment(fragment);
	}
}
