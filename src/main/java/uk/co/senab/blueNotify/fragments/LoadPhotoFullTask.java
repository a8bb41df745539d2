/*
 * Fetches a photo by id in the background. While the fragment is added, it replaces the shown
 * photo, updates its tags and shows its higher-resolution image. A missing service or a null photo
 * leaves the fragment unchanged.
 */
package uk.co.senab.blueNotify.fragments;

import android.os.AsyncTask;

import uk.co.senab.blueNotify.model.Photo;
import uk.co.senab.blueNotify.services.FacebookRequestService;

final class LoadPhotoFullTask extends AsyncTask<String, Void, Photo> {

	final PhotoFragment fragment;
	String photoId = null;

	private LoadPhotoFullTask(PhotoFragment fragment) {
		this.fragment = fragment;
	}

	LoadPhotoFullTask(PhotoFragment fragment, byte b) {
		this(fragment);
	}

	@Override
	protected Photo doInBackground(String... params) {
		photoId = params[0];
		FacebookRequestService service = fragment.getService();
		if (service != null) {
			return service.getPhoto(photoId);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Photo photo) {
		if (fragment.isAdded() && photo != null) {
			PhotoFragment.replacePhoto(fragment, photo);
			PhotoFragment.updatePhotoTags(fragment, photo);
			PhotoFragment.showHigherResolution(fragment, photo);
		}
	}

}
