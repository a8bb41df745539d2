package uk.co.senab.blueNotify.views;

/**
 * Told when the list was pulled down far enough to refresh.
 */
public interface OnRefreshListener {

	/**
	 * Starts the refresh; the list gets no result back from this call.
	 */
	void onRefresh();
}
