/*
 * Fetches the photos for the fragment's userId through its FacebookRequestService and copies them
 * into the fragment's items, with refresh turned off in onTaskStart and back on in onTaskFinish. A
 * null result, from a failed checkConnection() or a missing service, leaves the shown items
 * unchanged.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.Context;

import java.util.List;

import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.services.FacebookRequestService;

final class AlbumPhotosTask2 extends FPlusAsyncTask {

	final AlbumGridFragment fragment;

	public AlbumPhotosTask2(AlbumGridFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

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

	@Override
	protected List doInBackground(Object... arg0) {
		if (checkConnection()) {
			FacebookRequestService service = fragment.getService();
			if (service != null) {
				return service.getPhotos(fragment.userId);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object o) {
		List result = (List) o;
		super.onPostExecute(result);

		// Skipped once the fragment is detached, so its list and adapter are not touched.
		if (result != null && fragment.isAdded()) {
			fragment.items.clear();
			fragment.items.addAll(result);
			fragment.adapter.notifyDataSetChanged();
		}
	}

}
