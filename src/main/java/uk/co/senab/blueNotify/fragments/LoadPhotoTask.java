/*
 * Fetches one photo by id and installs it in a PhotoFragment. With updateList set, it also resets
 * the pager to hold only this photo and then loads either its album or its URL. Any registered
 * listener is told of the photo. When no photo comes back, the photo is opened in a view intent
 * and the activity finishes.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import uk.co.senab.blueNotify.model.Photo;
import uk.co.senab.blueNotify.services.FacebookRequestService;

final class LoadPhotoTask extends AsyncTask<String, Void, Photo> {

	final PhotoFragment fragment;
	/**
	 * Kept from doInBackground so the fallback can build the address from the requested id.
	 */
	String photoId = null;
	boolean updateList = false;

	public LoadPhotoTask(PhotoFragment fragment, boolean updateList) {
		this.fragment = fragment;
		this.updateList = updateList;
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
		if (fragment.isAdded()) {
			if (photo != null) {
				PhotoFragment.replacePhoto(fragment, photo);
				PhotoFragment.updatePhotoTags(fragment, photo);

				if (updateList) {
					// The list is reduced to this one photo and the pager set to index 0, its only
					// item.
					fragment.photos.clear();
					fragment.photos.add(photo);
					fragment.imageAdapter.notifyDataSetChanged();
					fragment.viewPager.setCurrentItem(0);

					String albumId = photo.getAid();
					// With an album id, the stream id is set to it and the album is loaded;
					// without one, only the photo's URL task runs.
					if (albumId != null) {
						fragment.setStreamId(albumId);
						new AlbumLoadTask2(fragment).execute(albumId, null);
					} else {
						new PhotoUrlTask(fragment).execute(photo.getId());
					}
				}

				if (fragment.photoRetrievedListener != null) {
					fragment.photoRetrievedListener.onPhotoRetrieved(photo);
				}
			} else {
				// Fall back to opening the photo on the mobile site
				fragment.startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://m.facebook.com/photo.php?fbid="
								+ photoId)));
				// Nothing here runs while the fragment is detached, so getActivity is reached only
				// with the fragment added.
				fragment.getActivity().finish();
			}
		}
	}

}
