/*
 * Fetches a page of an album for a PhotoFragment and appends its photos. It takes an album id and
 * an after cursor as its two parameters and keeps both in fields. A non-empty page moves
 * streamOwnerId to the next cursor, while an empty page sets it to null.
 */
package uk.co.senab.blueNotify.fragments;

import android.os.AsyncTask;

import uk.co.senab.blueNotify.model.Album;
import uk.co.senab.blueNotify.services.FacebookRequestService;

final class AlbumPhotosTask extends AsyncTask<String, Void, Album> {

	final PhotoFragment fragment;

	String albumId = null;
	String afterCursor = null;

	AlbumPhotosTask(PhotoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected Album doInBackground(String... params) {
		albumId = params[0];
		afterCursor = params[1];

		FacebookRequestService service = fragment.getService();
		if (service != null) {
			// Always passes false as the refresh flag.
			return service.createAlbum(albumId, afterCursor, false);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Album album) {
		if (album != null && fragment.isAdded()) {

			if (album.getPhotoCount() > 0) {
				fragment.addPhotos(album.getPhotos());
				fragment.imageAdapter.notifyDataSetChanged();
				fragment.streamOwnerId = album.getAfter();
			} else {
				// A null streamOwnerId records that the last page came back empty.
				fragment.streamOwnerId = null;
			}
		}
	}

}
