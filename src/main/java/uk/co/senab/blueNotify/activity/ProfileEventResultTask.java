/*
 * Passes a non-null Event result to the ProfileActivity's setGraphObject, provided getActivity
 * still returns the activity. Null results are ignored.
 */
package uk.co.senab.blueNotify.activity;

import uk.co.senab.blueNotify.asynctasks.ActivityAsyncTask;
import uk.co.senab.blueNotify.model.Event;

final class ProfileEventResultTask extends ActivityAsyncTask {
	@Override
	protected final void onResult2(Object obj) {
		Event event = (Event)obj;
		if(event != null) {
			ProfileActivity activity = (ProfileActivity) getActivity();
			if(activity != null) {
                activity.setGraphObject(event);
            }
		}
	}

	public ProfileEventResultTask(ProfileActivity activity) {
		super(activity);
	}
}
