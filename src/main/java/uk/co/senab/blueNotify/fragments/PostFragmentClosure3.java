package uk.co.senab.blueNotify.fragments;

import android.view.View;

final class PostFragmentClosure3 implements View.OnClickListener {

	final PostFragment fragment;

	PostFragmentClosure3(PostFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View paramView) {
		PostFragment.sendLike(fragment, fragment.post.getId());
	}
}
