package uk.co.senab.blueNotify.fragments;

import android.view.View;

final class PostFragmentClosure11 implements View.OnClickListener {

	final PostFragment fragment;

	PostFragmentClosure11(PostFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View paramView) {
		fragment.showLikers(fragment.post);
	}
}
