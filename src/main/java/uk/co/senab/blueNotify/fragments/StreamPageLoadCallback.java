/*
 * Hands each loaded stream page to the incremental stream fragment while it is still available; a
 * null page is passed on as it is.
 */
package uk.co.senab.blueNotify.fragments;

import uk.co.senab.blueNotify.asynctasks.FragmentAsyncTask;
import uk.co.senab.blueNotify.model.StreamPage;

final class StreamPageLoadCallback extends FragmentAsyncTask {

	@Override
	protected final void onResult2(Object result) {
		final StreamPage page = (StreamPage) result;
		final StreamIncrementalListFragment fragment = (StreamIncrementalListFragment) getFragment();

		if (fragment != null) {
			fragment.onStreamPageLoaded(page);
		}
	}

	public StreamPageLoadCallback(StreamIncrementalListFragment fragment) {
		super(fragment);
	}
}
