/*
 * Loads one page of zipped items for the fragment's type into its list; refresh is set enabled in
 * both onTaskStart and onTaskFinish. No connection check is made, and a null result keeps the old
 * items.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.Context;

import java.util.List;

import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.services.FacebookRequestService;

final class PagedListLoadTask extends FPlusAsyncTask {

	final ZippedListFragment fragment;

	@Override
	protected void onTaskStart() {
		fragment.setRefreshEnabled(true);
	}

	@Override
	protected void onTaskFinish() {
		// Enable refresh again
		fragment.setRefreshEnabled(true);
	}

	public PagedListLoadTask(ZippedListFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	protected List doInBackground(Object... arg0) {
		FacebookRequestService service = fragment.getService();
		return (service != null) ? service.getZippedItemsPage(fragment.type) : null;
	}

	@Override
	protected void onPostExecute(Object o) {
		List result = (List) o;
		super.onPostExecute(result);

		if (result != null && fragment.isAdded()) {
			fragment.items.clear();
			fragment.items.addAll(result);
			fragment.adapter.notifyDataSetChanged();
		}

		// Append an empty placeholder item
		if (fragment.type == 1) {
			fragment.items.add(null);
			fragment.adapter.notifyDataSetChanged();
		}
	}

}
