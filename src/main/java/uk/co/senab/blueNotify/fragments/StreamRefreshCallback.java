/*
 * Removes the post with the stored stream id from the stream list fragment once the background
 * result is true; false, or a missing fragment, leaves the list untouched.
 */
package uk.co.senab.blueNotify.fragments;

import uk.co.senab.blueNotify.asynctasks.FragmentAsyncTask;

final class StreamRefreshCallback extends FragmentAsyncTask {
	final String streamId;

	@Override
	protected final void onResult2(Object result) {
		final Boolean success = (Boolean) result;

		if (success) {
			final StreamListFragment fragment = (StreamListFragment) getFragment();
			if (fragment != null) {
				fragment.removePost(streamId);
			}
		}
	}

	public StreamRefreshCallback(StreamListFragment fragment, String id) {
		super(fragment);
		streamId = id;
	}
}
