package uk.co.senab.blueNotify.fragments;

/**
 * Registered as the last-item-visible listener when the activity is created.
 */
final class StreamListFragment$1 implements com.handmark.pulltorefresh.library.b {
	final StreamListFragment fragment;

	StreamListFragment$1(StreamListFragment f) {
		fragment = f;
	}

	/**
	 * Check if we should load a page...
	 */
	@Override
	public final void a() {
		// loadMore itself skips the call while a page is loading or the stream is exhausted.
		StreamListFragment.loadMore(fragment);
	}
}
