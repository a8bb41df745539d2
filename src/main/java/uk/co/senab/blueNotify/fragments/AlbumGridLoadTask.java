/*
 * Loads the photos of the fragment's album in the background and replaces the fragment's grid
 * items with them. The fragment's refresh control is disabled from onTaskStart until onTaskFinish.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.Context;

import java.util.List;

import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.services.FacebookRequestService;

final class AlbumGridLoadTask extends FPlusAsyncTask {
	final AlbumGridFragment fragment;

	@Override
	protected final Object doInBackground(Object[] params) {
		if (checkConnection()) {
			final FacebookRequestService svc = fragment.getService();
			if (svc != null) {
				return svc.getAlbumPhotos(fragment.groupId);
			}
		}

		// Null when offline or when the fragment has no service, so onPostExecute leaves the grid
		// as it was.
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		final List list = (List) result;

		super.onPostExecute(list);

		// isAdded keeps a fragment that was detached while the request ran from being touched; the
		// list is replaced rather than appended, and then the adapter redraws.
		if (list != null && fragment.isAdded()) {
			fragment.items.clear();
			fragment.items.addAll(list);
			fragment.adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected final void onTaskFinish() {
		fragment.setRefreshEnabled(true);
	}

	@Override
	protected final void onTaskStart() {
		fragment.setRefreshEnabled(false);
	}

	public AlbumGridLoadTask(AlbumGridFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}
}
