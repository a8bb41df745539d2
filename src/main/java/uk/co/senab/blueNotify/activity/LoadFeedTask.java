/*
 * Requests who likes the activity's post through CommentActivityTask's request hook. It stores the
 * answer on the post and updates the likes shown.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Context;

import java.util.HashMap;

import uk.co.senab.blueNotify.services.FacebookRequestService;

/** Loads who likes the post, then shows them. */
final class LoadFeedTask extends CommentActivityTask {

	LoadFeedTask(CommentActivity activity, Context context) {
		super(activity, context, false);
	}

	@Override
	final Object request(FacebookRequestService service, Object[] params) {
		return service.getLikes(activity.post.getId());
	}

	@Override
	@SuppressWarnings("unchecked")
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (result != null) {
			// The result is cast to a map of strings; a null result leaves the likes unchanged.
			activity.post.setLikes((HashMap<String, String>) result);
			activity.updateLikes();
		}
	}
}
