/*
 * Hands the list delivered to onResult2 to the fragment's setRecentAlbums, and on cancellation
 * onCancelCleanup calls setRecentLoading(true) instead.
 */
package uk.co.senab.blueNotify.fragments;

import java.util.List;

import uk.co.senab.blueNotify.asynctasks.FragmentAsyncTask;

final class AlbumsRefreshCallback extends FragmentAsyncTask {

	public AlbumsRefreshCallback(AlbumsListFragment fragment) {
		super(fragment);
	}

	@Override
	protected void onResult2(Object result2) {
		final List data = (List) result2;

		AlbumsListFragment fragment = (AlbumsListFragment) getFragment();
		if (fragment != null) {
			fragment.setRecentAlbums(data);
		}
	}

	@Override
	protected void onCancelCleanup() {
		// As in onResult2, the fragment call is skipped when getFragment() returns null.
		AlbumsListFragment fragment = (AlbumsListFragment) getFragment();
		if (fragment != null) {
			fragment.setRecentLoading(true);
		}
	}
}
