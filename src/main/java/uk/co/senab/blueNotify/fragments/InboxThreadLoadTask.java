/*
 * Loads the messages of the fragment's thread, shows them, fills the header with the recipients
 * and scrolls the list. threadId is passed to the service along with the thread's id; at -1 the
 * list jumps to the last item, otherwise the selection is shifted past the newly added items. A
 * non-refreshing load that comes back empty is retried with refresh, and a non-refreshing success
 * triggers loadData(true).
 */
package uk.co.senab.blueNotify.fragments;

import android.content.Context;

import com.handmark.friendcaster.account.Account2;

import java.util.List;

import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.model.InboxThreadMessage;
import uk.co.senab.blueNotify.services.FacebookRequestService;

final class InboxThreadLoadTask extends FPlusAsyncTask {

	final InboxThreadListFragment fragment;

	private long threadId = -1;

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

	public InboxThreadLoadTask(InboxThreadListFragment fragment, Context context, long threadId) {
		super(context);
		this.fragment = fragment;
		this.threadId = threadId;
	}

	@Override
	protected List<InboxThreadMessage> doInBackground(Object... arg0) {
		List<InboxThreadMessage> data = null;
		// The first argument must be a Boolean; false skips the connection check.
		refresh = (Boolean) arg0[0];

		if (!refresh || checkConnection()) {
			FacebookRequestService service = fragment.getService();
			if (service != null) {
				data = service.getInboxThreadMessages(fragment.thread.getId(), threadId, refresh);

				if (!refresh && (data == null || data.size() == 0)) {
					// If we've failed to load and we're not refreshing, try again!
					refresh = true;
					data = service.getInboxThreadMessages(fragment.thread.getId(), threadId, refresh);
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
			// Taken before the list is replaced so the scroll offset can be worked out below.
			final int previousSize = fragment.items.size();
			fragment.items.clear();
			fragment.items.addAll(result);
			final int itemCount = fragment.items.size();

			fragment.adapter.notifyDataSetChanged();
			fragment.sendButton.setEnabled(true);

			Account2 acc = fragment.getAccount();
			fragment.setHeaderTitle((CharSequence) InboxListFragment.buildRecipientsText(context, fragment.thread, acc.getUserId()));

			if (threadId == -1) {
				// Scroll to the bottom
				fragment.getListView().setSelection(fragment.items.size() - 1);

			} else {
				// Scroll to where we were before
				int newPos = itemCount - previousSize + fragment.getListView().getHeaderViewsCount();
				fragment.getListView().setSelection(newPos);

				fragment.lastScrollPosition = -1;
			}

			if (refresh == false) {
				// Results were loaded without refreshing - refresh now
				fragment.loadData(true);
			}
		}
	}

}
