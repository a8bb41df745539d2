/*
 * Runs a paged search for the fragment's query and search type, and moves the fragment's page
 * forward by 25 after each successful load. onTaskStart records the page being loaded, and
 * onPostExecute uses that record to decide whether to replace or extend the fragment's items.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.Context;

import java.util.List;

import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.services.FacebookRequestService;

final class SearchLoadTask extends FPlusAsyncTask {
	final SearchListFragment searchFragment;

	private boolean hasMore = false;
	private int loadedPage;

	@Override
	protected final Object doInBackground(Object[] params) {
		final Boolean[] args = (Boolean[]) params;
		hasMore = args[0];

		// The connection is checked only when the argument is true; with false the search goes
		// ahead without the check.
		if (!hasMore || checkConnection()) {
			final FacebookRequestService svc = searchFragment.getService();
			// No query means no search, and a null result leaves the page and the items unchanged.
			if (svc != null && searchFragment.query != null) {
				return svc.search(searchFragment.query, searchFragment.searchTypeIndex,
						searchFragment.page);
			}
		}

		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		final List listings = (List) result;

		super.onPostExecute(listings);

		if (listings != null) {
			// Example: a load starting at page 0 sets page to 25 and clears the list first; the
			// next load, at 25, sets page to 50 and appends.
			searchFragment.page = searchFragment.lastLoadedPage + 25;
			if (loadedPage == 0) {
				// a first page starts the list again: first pages can be asked for at once (the query, the type's selection)
				searchFragment.items.clear();
			}

			searchFragment.items.addAll(listings);

			searchFragment.notifyAdapterChanged();
		}
	}

	@Override
	protected final void onTaskFinish() {
		searchFragment.setLoading(true);
	}

	@Override
	protected final void onTaskStart() {
		searchFragment.setLoading(false);
		searchFragment.lastLoadedPage = searchFragment.page;
		loadedPage = searchFragment.page;
	}

	public SearchLoadTask(SearchListFragment fragment, Context context) {
		super(context);
		searchFragment = fragment;
	}

}
