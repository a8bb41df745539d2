package uk.co.senab.blueNotify.fragments;

import android.support.v4.view.MenuItem;

final class PostFragmentClosure7 extends MenuItem.OnMenuItemClickListener {

	final PostFragment fragment;

	PostFragmentClosure7(PostFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem paramMenuItem) {
		return fragment.onContextItemSelected(paramMenuItem);
	}
}
