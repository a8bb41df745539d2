package uk.co.senab.blueNotify.activity;

import android.content.Context;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.services.FacebookRequestService;

/** A request of CommentActivity in the background, the screen busy meanwhile; a change made shows the post again. */
abstract class CommentActivityTask extends FPlusAsyncTask {

	final CommentActivity activity;

	CommentActivityTask(CommentActivity activity, Context context, boolean showProgress) {
		super(context, showProgress, context.getString(R.string.posting));
		this.activity = activity;
	}

	/** The answer to the request, or whether the change was made. */
	abstract Object request(FacebookRequestService service, Object[] params);

	@Override
	protected final Object doInBackground(Object[] params) {
		FacebookRequestService service = activity.getRequestService();
		return service != null ? request(service, params) : null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (Boolean.TRUE.equals(result)) {
			activity.fetchItems(true);
		}
	}

	@Override
	protected final void onTaskStart() {
		activity.setBusy(false);
	}

	@Override
	protected final void onTaskFinish() {
		activity.setBusy(true);
	}
}
