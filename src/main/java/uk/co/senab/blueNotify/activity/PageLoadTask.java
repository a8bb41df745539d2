package uk.co.senab.blueNotify.activity;

import android.content.Context;

import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.model.PagesResponse;
import uk.co.senab.blueNotify.services.FacebookRequestService;

/**
 * Loads PageListActivity's list: the pages the user likes (type 0) or manages (type 1, with their access tokens).
 * Stored pages show first and are then refreshed from Facebook.
 */
final class PageLoadTask extends FPlusAsyncTask {

	final PageListActivity activity;

	private boolean refresh;

	public PageLoadTask(PageListActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected void onTaskStart() {
		activity.setBusy(false);
	}

	@Override
	protected void onTaskFinish() {
		activity.setBusy(true);
	}

	@Override
	protected PagesResponse doInBackground(Object... params) {
		// Kept in a field because onPostExecute needs it to decide on the follow-up refresh.
		refresh = (Boolean) params[0];

		if (!refresh || checkConnection()) {
			FacebookRequestService service = activity.getRequestService();
			if (service != null) {
				// pageType is a numeric string, 0 for liked pages and 1 for managed; null means 0,
				// and anything non-numeric throws NumberFormatException.
				int type = activity.pageType != null ? Integer.parseInt(activity.pageType) : 0;
				return service.fetchPages(refresh, type, null);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object o) {
		PagesResponse r = (PagesResponse) o;
		super.onPostExecute(r);
		if (r != null && r.getPages() != null && !activity.isFinishing()) {
			activity.items = r.getPages();
			activity.setupAdapter();

			// Only an unforced load that got stored pages starts one forced refresh; the forced
			// load never starts another, so this cannot loop.
			if (!refresh && !r.isRefreshedFromFb()) {
				// Stored pages were shown - refresh them now
				activity.fetchItems(true);
			}
		}
	}
}
