package uk.co.senab.blueNotify.activity;

import android.content.Context;

import uk.co.senab.blueNotify.model.Post;
import uk.co.senab.blueNotify.services.FacebookRequestService;

/** Loads the post of the id from Facebook, then shows it with its comments and who likes it. */
final class LoadPostTask extends CommentActivityTask {

	LoadPostTask(CommentActivity activity, Context context) {
		super(activity, context, false);
	}

	@Override
	final Object request(FacebookRequestService service, Object[] params) {
		// params[0] is the post id.
		return service.getPost((String) params[0], true);
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (result != null) {
			// The post is set before loadComments and loadFeed, whose tasks read its id.
			activity.post = (Post) result;
			activity.populate();
			activity.loadComments();
			activity.loadFeed();
		}
	}
}
