package uk.co.senab.blueNotify.activity;

import android.content.Context;

import uk.co.senab.blueNotify.services.FacebookRequestService;

/** Sends the text as a comment on the post. */
final class CommentPostTask extends CommentActivityTask {

	CommentPostTask(CommentActivity activity, Context context) {
		super(activity, context, true);
	}

	@Override
	final Object request(FacebookRequestService service, Object[] params) {
		return Boolean.valueOf(service.postComment(activity.post.getId(), activity.post, (String) params[0]));
	}
}
