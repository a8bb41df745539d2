/*
 * Menu item click handler that passes the item to the fragment's onContextItemSelected and returns
 * its result as the handled flag.
 */
package uk.co.senab.blueNotify.fragments;

import android.support.v4.view.MenuItem;

final class PostFragmentContextMenuItemClickListener extends MenuItem.OnMenuItemClickListener {

	final PostFragment fragment;

	PostFragmentContextMenuItemClickListener(PostFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem paramMenuItem) {
		return fragment.onContextItemSelected(paramMenuItem);
	}
}
