/*
 * Loads inbox threads into the fragment's list, and when the load was made without refresh, chains
 * a refreshing load afterwards. The refresh field carries the flag from doInBackground to
 * onPostExecute so the follow-up is only requested after a non-refreshing read.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.Context;

import java.util.List;

import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.model.InboxThread;
import uk.co.senab.blueNotify.services.FacebookRequestService;

final class InboxLoadTask extends FPlusAsyncTask {

	final InboxListFragment fragment;

	private boolean refresh = true;

	@Override
	protected void onTaskStart() {
		// Disable refresh while we are loading
		fragment.setRefreshEnabled(false);
	}

	@Override
	protected void onTaskFinish() {
		// Enable refresh again
		fragment.setRefreshEnabled(true);
	}

	public InboxLoadTask(InboxListFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	protected List<InboxThread> doInBackground(Object... arg0) {
		List<InboxThread> data = null;

		// A missing or non-Boolean first argument throws.
		refresh = (Boolean) arg0[0];

		if (!refresh || checkConnection()) {
			FacebookRequestService service = fragment.getService();
			if (service != null) {
				data = service.getInboxThreads(refresh);

				// For example, a call with false that gets null or an empty list retries at once
				// with true, so onPostExecute then requests no further load.
				if (!refresh && (data == null || data.size() == 0)) {
					// If we've failed to load and we're not refreshing, try again!
					refresh = true;
					data = service.getInboxThreads(refresh);
				}
			}
		}

		return data;
	}

	@Override
	protected void onPostExecute(Object o) {
		List result = (List) o;
		super.onPostExecute(result);
		if (result != null && fragment.isAdded()) {
			fragment.items.clear();
			fragment.items.addAll(result);
			fragment.adapter.notifyDataSetChanged();

			if (refresh == false) {
				// Results were loaded without refreshing - refresh now
				fragment.loadData(true);
			}
		}
	}

}
