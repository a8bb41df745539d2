/*
 * Result handler that, for a non-null Event, makes it the PostToFeedActivity's target through
 * setTarget. This happens only while getActivity still returns the activity; otherwise the result
 * is dropped.
 */
package uk.co.senab.blueNotify.activity;

import uk.co.senab.blueNotify.asynctasks.ActivityAsyncTask;
import uk.co.senab.blueNotify.model.Event;

final class PostEventResultTask extends ActivityAsyncTask {
	@Override
	protected final void onResult2(Object obj) {
		Event event = (Event) obj;
		if(event != null) {
           PostToFeedActivity activity= (PostToFeedActivity) getActivity();
			if(activity != null) {
                PostToFeedActivity.setTarget(activity, event);
            }
		}
	}

	public PostEventResultTask(PostToFeedActivity activity) {
		super(activity);
	}
}
