/*
 * Hands a loaded IGraphObject to the ProfileActivity through setGraphObject and, when it is an
 * Event, also calls fetchDetails with it. Nothing happens for a null result or when getActivity
 * returns null.
 */
package uk.co.senab.blueNotify.activity;

import uk.co.senab.blueNotify.asynctasks.ActivityAsyncTask;
import uk.co.senab.blueNotify.model.Event;
import uk.co.senab.blueNotify.model.IGraphObject;

final class ProfileObjectResultTask extends ActivityAsyncTask {
	@Override
	protected final void onResult2(Object obj) {
		IGraphObject igraphobject = (IGraphObject) obj;
		if(igraphobject != null) {
			ProfileActivity activity = (ProfileActivity) getActivity();
			if(activity != null) {
				activity.setGraphObject(igraphobject);
                if(igraphobject instanceof Event) {
                    activity.fetchDetails(igraphobject);
                }
			}
		}
	}

    public ProfileObjectResultTask(ProfileActivity activity) {
        super(activity);
    }
}
