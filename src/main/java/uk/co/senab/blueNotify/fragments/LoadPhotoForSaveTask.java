/*
 * Fetches a photo by the id given as the first parameter. If the fragment is still added, it swaps
 * that photo into the fragment, updates its tags and starts a SavePhotoTask on it, so saving works
 * from the freshly fetched photo.
 */
package uk.co.senab.blueNotify.fragments;

import android.os.AsyncTask;

import uk.co.senab.blueNotify.model.Photo;
import uk.co.senab.blueNotify.services.FacebookRequestService;

final class LoadPhotoForSaveTask extends AsyncTask<String, Void, Photo> {
	final PhotoFragment fragment;
	String photoId = null;

	private LoadPhotoForSaveTask(PhotoFragment fragment) {
		this.fragment = fragment;
	}

	LoadPhotoForSaveTask(PhotoFragment fragment, byte b) {
		this(fragment);
	}

	protected final Photo doInBackground(String... params) {
		photoId = params[0];
		FacebookRequestService service = this.fragment.getService();
		if (service != null) {
			return service.getPhoto(photoId);
		}
		return null;
	}

	protected final void onPostExecute(Photo photo) {
		// A null photo or a detached fragment stops the chain here, and nothing is saved.
		if ((this.fragment.isAdded()) && (photo != null)) {
			PhotoFragment.replacePhoto(fragment, photo);
			PhotoFragment.updatePhotoTags(fragment, photo);

			// We have the photo, start the save
			new SavePhotoTask(this.fragment, this.fragment.getActivity())
					.execute(photo);
		}
	}
}
