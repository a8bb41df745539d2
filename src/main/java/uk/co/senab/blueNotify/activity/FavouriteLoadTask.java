/*
 * Fetches the favourites on a background thread through the activity's FacebookRequestService.
 * Back on the UI thread it hands them to PickFavouriteListActivity as its items and rebuilds its
 * adapter. The task calls the activity's setLoading when it starts and again when it finishes.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Context;

import java.util.List;

import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.model.Favourite;
import uk.co.senab.blueNotify.services.FacebookRequestService;

/**
 * Loads the favourites into PickFavouriteListActivity's list.
 */
final class FavouriteLoadTask extends FPlusAsyncTask<Boolean, Void, List<Favourite>> {

	final PickFavouriteListActivity activity;

	public FavouriteLoadTask(PickFavouriteListActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected final void onTaskStart() {
		activity.setLoading(false);
	}

	@Override
	protected final void onTaskFinish() {
		activity.setLoading(true);
	}

	@Override
	protected final List<Favourite> doInBackground(Boolean... params) {
		FacebookRequestService service = activity.getRequestService();
		// Null when the activity has no request service yet; onPostExecute then leaves the current
		// list untouched.
		return service != null ? service.getFavourites() : null;
	}

	@Override
	protected final void onPostExecute(List<Favourite> favourites) {
		super.onPostExecute(favourites);
		if (favourites != null) {
			activity.items = favourites;
			activity.setupAdapter();
		}
	}
}
