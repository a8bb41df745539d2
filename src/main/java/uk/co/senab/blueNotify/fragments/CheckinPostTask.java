/*
 * Posts a checkin for the fragment's placeId, message and tagged users, passing the base task the
 * posting string, and on a true result sets RESULT_OK on the host activity and finishes it. A
 * failed connection check or a missing service returns false, which leaves the activity open.
 */
package uk.co.senab.blueNotify.fragments;

import android.app.Activity;
import android.content.Context;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.services.FacebookRequestService;

final class CheckinPostTask extends FPlusAsyncTask {

	final CheckinFragment fragment;

	@Override
	protected void onTaskStart() {
		// Nothing to do
	}

	@Override
	protected void onTaskFinish() {
		// Nothing to do
	}

	public CheckinPostTask(CheckinFragment fragment, Context context) {
		super(context, true, fragment.getString(R.string.posting));
		this.fragment = fragment;
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		if (checkConnection()) {
			FacebookRequestService service = fragment.getService();
			if (service != null) {
				String latitude = fragment.latitude;
				String longitude = fragment.longitude;
				return service.postCheckin(fragment.placeId, fragment.message, fragment.taggedUsers);
			}
		}
		return false;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute((Boolean) result);

		// Null is tested before unboxing, so a null result counts as failure.
		if (result != null && (Boolean) result) {
			fragment.getActivity().setResult(Activity.RESULT_OK);
			fragment.getActivity().finish();
		}
	}

}
