/*
 * Click listener for the list's empty view; a tap makes the fragment reload the stream through
 * onEmptyViewClick.
 */
package uk.co.senab.blueNotify.fragments;

import android.view.View;

final class StreamListFragment$2 implements View.OnClickListener {
	final StreamListFragment fragment;

	StreamListFragment$2(StreamListFragment f) {
		fragment = f;
	}

	@Override
	public final void onClick(View v) {
		fragment.onEmptyViewClick();
	}
}
