/*
 * Asks the PhotoFragment's service for a stream id via getToken(photoId). When one comes back, it
 * stores the id on the fragment and then starts AlbumLoadTask2 with that id and a null second
 * parameter.
 */
package uk.co.senab.blueNotify.fragments;

import android.os.AsyncTask;

import uk.co.senab.blueNotify.services.FacebookRequestService;

final class PhotoUrlTask extends AsyncTask<String, Void, String> {

	final PhotoFragment fragment;

	PhotoUrlTask(PhotoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected String doInBackground(String... params) {
		String photoId = params[0];

		FacebookRequestService service = fragment.getService();
		if (service != null) {
			return service.getToken(photoId);
		}
		return null;
	}

	@Override
	protected void onPostExecute(String streamId) {
		// A null result, from no bound service or no token, ends the chain without touching the
		// fragment.
		if (streamId != null) {
			fragment.setStreamId(streamId);
			new AlbumLoadTask2(fragment).execute(new String[] { streamId, null });
		}
	}
}
