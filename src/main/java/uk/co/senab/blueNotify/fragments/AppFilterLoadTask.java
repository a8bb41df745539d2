/*
 * Loads the zipped item list from the fragment's FacebookRequestService and, when the result is
 * not null, replaces the fragment's items with it and rebuilds the adapter via createAdapter. The
 * start and finish hooks do nothing, and no connection check is made before the request.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.Context;

import java.util.List;

import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.services.FacebookRequestService;

final class AppFilterLoadTask extends FPlusAsyncTask {

	final AppFilterListFragment fragment;

	@Override
	protected void onTaskStart() {
		// Nothing to do
	}

	@Override
	protected void onTaskFinish() {
		// Nothing to do
	}

	public AppFilterLoadTask(AppFilterListFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	protected List doInBackground(Object... arg0) {
		FacebookRequestService service = fragment.getService();
		return (service != null) ? service.getZippedItems() : null;
	}

	@Override
	protected void onPostExecute(Object o) {
		List result = (List) o;
		super.onPostExecute(result);
		if (result != null) {
			fragment.items = result;
			fragment.createAdapter();
		}
	}

}
