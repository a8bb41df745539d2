/*
 * Asks the service in the background for the tags of the fragment's current photo. If a list comes
 * back and the fragment is still added, it stores the tags on the photo and shows them.
 */
package uk.co.senab.blueNotify.fragments;

import android.os.AsyncTask;

import java.util.List;

import uk.co.senab.blueNotify.model.Photo;
import uk.co.senab.blueNotify.services.FacebookRequestService;

final class LoadCommentsTask extends AsyncTask<Object, Void, Object> {

	final PhotoFragment fragment;

	Photo photo;

	private LoadCommentsTask(PhotoFragment fragment) {
		this.fragment = fragment;
		// The photo is captured when the task is built, so a later change of the current photo
		// does not affect this task.
		this.photo = fragment.getCurrentPhoto();
	}

	LoadCommentsTask(PhotoFragment fragment, byte b) {
		this(fragment);
	}

	protected final Object doInBackground(Object[] params) {
		FacebookRequestService service = this.fragment.getService();
		// A missing service yields null, which onPostExecute ignores.
		return service != null ? service.getPhotoTags(this.photo.getId()) : null;
	}

	protected final void onPostExecute(Object param) {
		List taggedUsers = (List) param;
		if ((taggedUsers != null) && (this.fragment.isAdded())) {
			photo.setTags(taggedUsers);
			PhotoFragment.showTags(fragment, false);
		}
	}
}
