/*
 * Posts the text in aobj[0] as a comment on the current notification's target through the
 * activity's notificationService. Afterwards it closes the comment dialog, clears the input, marks
 * the notification read, shows a success or failure toast, re-enables the keyguard, and finishes
 * the popup when exactly one notification is listed.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Context;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.KeyguardHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.model.Post;

final class PostCommentTask extends FPlusAsyncTask {
	final PopupActivity activity;

	@Override
	protected final Object doInBackground(Object[] aobj) {
		String as[];
		as = (String[]) aobj;
		Boolean boolean1;
		// Without a connection no post is attempted and the result is false, which onPostExecute
		// reports with the failure toast.
		if(checkConnection()) {
			boolean1 = Boolean.valueOf(activity.notificationService.postComment((activity.currentNotification).getTargetId(), (Post) null, as[0]));
		} else {
            boolean1 = Boolean.valueOf(false);
        }
        return boolean1;
	}

	@Override
	protected final void onPostExecute(Object obj) {
		Boolean boolean1;
		boolean1 = (Boolean) obj;
		super.onPostExecute(boolean1);
		activity.commentDialog.dismiss();
		activity.commentInput.setText("");
        PopupActivity.markNotificationRead(activity);
		if(boolean1.booleanValue()) {
			AppHelper.showToast(activity, activity.getString(R.string.toast_popup_comment_success), false);
		} else {
            AppHelper.showToast(activity, activity.getString(R.string.toast_popup_comment_fail), false);
        }
		KeyguardHelper.reenableKeyguard();
		if(activity.notifications.size() == 1) {
            activity.finish();
        }
	}

	@Override
	protected final void onTaskFinish() {}

	@Override
	protected final void onTaskStart() {}

	public PostCommentTask(PopupActivity activity1, Context context) {
		// Passes true and the posting string to FPlusAsyncTask along with the context.
		super(context, true, activity1.getString(R.string.posting));
		activity = activity1;
	}
}
