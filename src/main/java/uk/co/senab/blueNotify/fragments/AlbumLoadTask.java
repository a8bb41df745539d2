/*
 * Loads one page of an album in the background and merges its photos into an AlbumGridFragment's
 * list. doInBackground reads a Boolean refresh flag from its first parameter and asks the
 * fragment's service for the album using the fragment's albumId and ownerId. onPostExecute runs on
 * the UI thread and either replaces or extends fragment.items. It then stores album.getAfter()
 * back into ownerId as the next cursor, and the album's updated date into lastUpdated, so the next
 * run can tell whether the album has changed.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.Context;
import android.view.View;

import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.model.Album;
import uk.co.senab.blueNotify.services.FacebookRequestService;

final class AlbumLoadTask extends FPlusAsyncTask {

	final AlbumGridFragment fragment;

	public AlbumLoadTask(AlbumGridFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	protected void onTaskStart() {
		// The refresh control is toggled only when the loading view is already hidden, so the
		// first full-screen load does not touch it.
		if (fragment.loadingView.getVisibility() == View.GONE) {
			fragment.setRefreshEnabled(false);
		}
	}

	@Override
	protected void onTaskFinish() {
		if (fragment.loadingView.getVisibility() == View.GONE) {
			fragment.setRefreshEnabled(true);
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		boolean refresh = (Boolean) params[0];
		// Only a refresh needs a connection check. With no connection or no bound service the
		// result is null, which skips the list update but still hides the loading view.
		if (!refresh || checkConnection()) {
			FacebookRequestService service = fragment.getService();
			if (service != null) {
				return service.createAlbum(fragment.albumId, fragment.ownerId, refresh);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		Album album = (Album) result;
		super.onPostExecute(album);

		// The loading view is hidden even when the result is null, so a failed load does not leave
		// it showing.
		fragment.loadingView.setVisibility(View.GONE);

		// isAdded guards against the fragment having been detached while the request ran.
		if (album != null && fragment.isAdded()) {

			fragment.setHeaderTitle(album.getName());

			// The date test only counts once lastUpdated has been set. For example, if lastUpdated
			// is "A" and the album returns "B", the list is cleared and refilled.
			if (fragment.ownerId == null
					|| (fragment.lastUpdated != null && !album.getUpdatedDate().equals(fragment.lastUpdated))) {
				// First page, or the album has changed. Replace the photo list
				fragment.items.clear();

				if (album.getPhotoCount() > 0) {
					fragment.items.addAll(album.getPhotos());
				}
				fragment.adapter.notifyDataSetChanged();

				fragment.ownerId = album.getAfter();
				fragment.lastUpdated = album.getUpdatedDate();
			} else {
				// An empty page leaves the cursor and date unchanged, so the next load repeats the
				// same request.
				if (fragment.ownerId != null && album.getPhotoCount() > 0) {
					fragment.addUniquePhotos(album.getPhotos());
					fragment.adapter.notifyDataSetChanged();

					fragment.ownerId = album.getAfter();
					fragment.lastUpdated = album.getUpdatedDate();
				}
			}
		}
	}

}
