/*
 * Passes the list delivered to onResult2 to the owning AlbumsListFragment's setAlbums, and does
 * nothing if getFragment() returns null.
 */
package uk.co.senab.blueNotify.fragments;

import java.util.List;

import uk.co.senab.blueNotify.asynctasks.FragmentAsyncTask;

final class AlbumsListCallback extends FragmentAsyncTask {

	public AlbumsListCallback(AlbumsListFragment fragment) {
		super(fragment);
	}

	@Override
	protected void onResult2(Object result2) {
		final List data = (List) result2;

		AlbumsListFragment fragment = (AlbumsListFragment) getFragment();
		if (fragment != null) {
			fragment.setAlbums(data);
		}
	}
}
