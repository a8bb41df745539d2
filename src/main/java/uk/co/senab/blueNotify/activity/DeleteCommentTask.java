package uk.co.senab.blueNotify.activity;

import android.content.Context;

import uk.co.senab.blueNotify.services.FacebookRequestService;

/** Deletes the comment of the id. */
final class DeleteCommentTask extends CommentActivityTask {

	DeleteCommentTask(CommentActivity activity, Context context) {
		super(activity, context, false);
	}

	@Override
	final Object request(FacebookRequestService service, Object[] params) {
		return Boolean.valueOf(service.deleteItem((String) params[0]));
	}
}
