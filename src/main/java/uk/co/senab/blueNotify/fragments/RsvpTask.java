/*
 * Sends an RSVP for the fragment's graph object in the background through the service's hideItem
 * call. When the call succeeds, it records the chosen status on the fragment and starts a refresh.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.Context;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.services.FacebookRequestService;

final class RsvpTask extends FPlusAsyncTask {
	final ProfileInfoFragment fragment;

	int eventId = -1;

	@Override
	protected final Object doInBackground(Object[] params) {
		final Integer[] args = (Integer[]) params;

		if (checkConnection()) {
			final FacebookRequestService svc = fragment.getService();
			if (svc != null) {
				// eventId is the first Integer argument; it is kept in a field so onPostExecute
				// can pass it to setRsvpStatus.
				eventId = args[0];

				return svc.hideItem(fragment.mGraphObject.getId(), eventId);
			}
		}

		// false when offline or without a service, so no status is recorded.
		return false;
	}

	@Override
	protected final void onPostExecute(Object result) {
		final Boolean success = (Boolean) result;

		super.onPostExecute(success);

		// setLoading(false) runs in onTaskStart and setLoading(true) runs here, whatever the
		// outcome.
		fragment.setLoading(true);

		if (success) {
			fragment.setRsvpStatus(eventId);
			fragment.setRefreshing(true);
		}
	}

	@Override
	protected final void onTaskFinish() {}

	@Override
	protected final void onTaskStart() {
		fragment.setLoading(false);
	}

	public RsvpTask(ProfileInfoFragment fragment, Context context) {
		super(context, true, fragment.getString(R.string.rsvp));
		this.fragment = fragment;
	}
}
