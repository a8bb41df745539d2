/*
 * Delivers a loaded stream page to the stream list fragment, and on cancellation still has the
 * fragment commit its cursor. Both steps are skipped when the fragment is gone.
 */
package uk.co.senab.blueNotify.fragments;

import uk.co.senab.blueNotify.asynctasks.FragmentAsyncTask;
import uk.co.senab.blueNotify.model.StreamPage;

final class StreamListLoadCallback extends FragmentAsyncTask {

	@Override
	protected final void onCancelCleanup() {
		super.onCancelCleanup();

		final StreamListFragment fragment = (StreamListFragment) getFragment();
		if (fragment != null) {
			fragment.commitCursor();
		}
	}

	@Override
	protected final void onResult2(Object result) {
		final StreamPage page = (StreamPage) result;
		final StreamListFragment fragment = (StreamListFragment) getFragment();

		if (fragment != null) {
			// The page is forwarded even when it is null, so onPageLoaded has to handle that case.
			fragment.onPageLoaded(page);
		}
	}

	public StreamListLoadCallback(StreamListFragment fragment) {
		super(fragment);
	}
}
