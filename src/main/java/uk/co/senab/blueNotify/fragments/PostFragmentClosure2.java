package uk.co.senab.blueNotify.fragments;

import android.view.View;

final class PostFragmentClosure2 implements View.OnClickListener {

	final PostFragment fragment;

	PostFragmentClosure2(PostFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View paramView) {
		PostFragment.sendUnlike(fragment, fragment.post.getId());
	}
}
