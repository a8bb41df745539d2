/*
 * Loads the favourites list in the background for a PickFavouriteListFragment. When a list
 * arrives, it stores the list in the fragment's items and rebuilds the adapter. The loading flag
 * is set false on start and true on finish.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.Context;

import java.util.List;

import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.services.FacebookRequestService;

final class LoadFavouritesTask extends
		FPlusAsyncTask<Boolean, Void, List> {

	final PickFavouriteListFragment fragment;

	public LoadFavouritesTask(PickFavouriteListFragment fragment,
			Context context) {
		super(context);
		this.fragment = fragment;
	}

	protected final void onTaskStart() {
		fragment.setLoading(false);
	}

	protected final void onTaskFinish() {
		fragment.setLoading(true);
	}

	@Override
	protected final List doInBackground(Boolean... params) {
		// params[0] is the refresh flag. Without refresh the service is asked even if
		// checkConnection would fail; with refresh the connection check must pass first.
		boolean refresh = params[0];
		if (!refresh || checkConnection()) {
			FacebookRequestService service = this.fragment.getService();
			if (service != null)
				return service.getFavourites();
		}
		return null;
	}

	@Override
	protected final void onPostExecute(List favourites) {
		super.onPostExecute(favourites);

		// A null result keeps the current items and adapter.
		if (favourites != null) {
			fragment.items = favourites;
			fragment.createAdapter();
		}
	}
}
