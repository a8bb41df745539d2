/*
 * Sends a like or an unlike for one id and reports the service's answer.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Context;

import uk.co.senab.blueNotify.services.FacebookRequestService;

/** Likes or unlikes the post or comment of the id. */
final class ToggleLikeTask extends CommentActivityTask {

	final boolean like;

	ToggleLikeTask(CommentActivity activity, Context context, boolean like) {
		super(activity, context, false);
		this.like = like;
	}

	@Override
	final Object request(FacebookRequestService service, Object[] params) {
		// params[0] is the id; the boolean result of setLiked is boxed as the task's result.
		return Boolean.valueOf(service.setLiked((String) params[0], like));
	}
}
