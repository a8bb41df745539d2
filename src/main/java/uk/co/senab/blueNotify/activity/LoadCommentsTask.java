/*
 * Requests the comments of the activity's post through CommentActivityTask's request hook. Once
 * they arrive, it appends them to the post and redraws the comments.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Context;

import uk.co.senab.blueNotify.model.CommentsResponse;
import uk.co.senab.blueNotify.services.FacebookRequestService;

/** Loads the comments of the post, then shows them. */
final class LoadCommentsTask extends CommentActivityTask {

	LoadCommentsTask(CommentActivity activity, Context context) {
		super(activity, context, false);
	}

	@Override
	final Object request(FacebookRequestService service, Object[] params) {
		// Reads activity.post, which must be set before the task runs.
		return service.getComments(activity.post.getId());
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (result != null) {
			// The result is cast to CommentsResponse; null leaves the comments as they were.
			activity.post.addComments(((CommentsResponse) result).getComments());
			activity.populateComments();
		}
	}
}
