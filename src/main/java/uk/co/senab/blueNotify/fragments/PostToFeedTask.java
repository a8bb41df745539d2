/*
 * Posts a message to a feed in the background, with a progress message. It uses the target,
 * message, link fields, privacy choice and tagged friends held on a PostToFeedFragment. On
 * completion a success or failure toast appears. On success, with the fragment still added, it may
 * share the message again and then closes the dialog or its activity.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.Context;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.model.Post;
import uk.co.senab.blueNotify.model.PostMedia;
import uk.co.senab.blueNotify.services.FacebookRequestService;

final class PostToFeedTask extends FPlusAsyncTask<Void, Void, Boolean> {

	final PostToFeedFragment fragment;

	public PostToFeedTask(PostToFeedFragment fragment, Context context) {
		super(context, true, fragment.getString(R.string.posting));
		this.fragment = fragment;
	}

	@Override
	protected void onTaskStart() {
		fragment.setLoading(false);
	}

	@Override
	protected void onTaskFinish() {
		fragment.setLoading(true);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if (checkConnection()) {
			FacebookRequestService service = this.fragment.getService();
			if (service != null) {
				// The spinner position is sent as the privacy value. From position 4 up, the
				// selected friends are also sent as a comma-joined list.
				int privacy = fragment.privacySpinner.getSelectedItemPosition();
				String withTags = null;
				if (privacy >= 4 && !fragment.selectedFriendIds.isEmpty()) {
					StringBuilder sb = new StringBuilder();
					for (Object id : fragment.selectedFriendIds) {
						sb.append((String) id);
						sb.append(",");
					}
					// Drops the trailing comma: ids a and b build "a,b," and become "a,b".
					withTags = sb.substring(0, sb.length() - 1);
				}

				return service.submitRequest(fragment.targetId,
						fragment.message, fragment.linkDescription,
						fragment.linkName, privacy, withTags);
			}
		}
		// A failed connection check or a missing service counts as a failed post.
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		if (result.booleanValue())
			AppHelper.showToast(fragment.getActivity(),
					fragment.getString(R.string.facebook_post_successful), false);
		else
			AppHelper.showToast(fragment.getActivity(),
					fragment.getString(R.string.facebook_post_failed), false);

		if ((result.booleanValue()) && (fragment.isAdded())) {
			if (this.fragment.shareAgainCheckBox.isChecked()) {
				// The media carries the link description and name only when a description exists.
				PostMedia media = (fragment.linkDescription != null) ? new PostMedia(
						null, fragment.linkDescription, fragment.linkName, null,
						null, null)
						: null;
				Post share = Post
						.newMessagePost(fragment.message, media);
				PostFragment.sharePostTo(
						fragment.getAppContext(), share, false, false);
			}

			// Shown as a dialog, the fragment is dismissed; otherwise its hosting activity is
			// finished.
			if (fragment.getShowsDialog()) {
				fragment.dismiss();
			} else {
				fragment.getActivity().finish();
			}
		}
	}
}
