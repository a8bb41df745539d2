/*
 * Takes a loaded IGraphObject and, if getActivity still returns the PostToFeedActivity, sets it as
 * the post target. When the object is an Event, it is also passed to loadEventTarget after being
 * set.
 */
package uk.co.senab.blueNotify.activity;

import uk.co.senab.blueNotify.asynctasks.ActivityAsyncTask;
import uk.co.senab.blueNotify.model.Event;
import uk.co.senab.blueNotify.model.IGraphObject;

final class PostObjectResultTask extends ActivityAsyncTask {
	@Override
	protected final void onResult2(Object obj) {
		IGraphObject igraphobject = (IGraphObject) obj;
		// A null result or a vanished activity leaves the current target unchanged.
		if(igraphobject != null) {
			PostToFeedActivity activity = (PostToFeedActivity) getActivity();
			if(activity != null) {
				PostToFeedActivity.setTarget(activity, igraphobject);
                if(igraphobject instanceof Event) {
                    PostToFeedActivity.loadEventTarget(activity, igraphobject);
                }
			}
		}
	}

	public PostObjectResultTask(PostToFeedActivity activity) {
		super(activity);
	}
}
