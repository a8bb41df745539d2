/*
 * Puts a NotificationDialogFragment in the content pane and forwards refresh requests to it. An
 * intent with a post_id places a PostFragment over it on the back stack, passing the post and
 * profile ids.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Intent;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.fragments.NotificationDialogFragment;
import uk.co.senab.blueNotify.fragments.PostFragment;

/**
 * The notifications screen (fplus://notifications); with a post_id it shows that post.
 */
public class NotificationsActivity extends FPlusDialogFragmentActivity {

	/**
	 * Created along with the activity, so setRefreshing can always forward to it.
	 */
	private final NotificationDialogFragment notifications = new NotificationDialogFragment();

	@Override
	protected void initViews() {
		getSupportFragmentManager().beginTransaction().add(R.id.content_pane, notifications).commit();
	}

	@Override
	public void setRefreshing(boolean refreshing) {
		notifications.setRefreshing(refreshing);
	}

	@Override
	protected void handleIntent(Intent intent) {
		String postId = intent.getStringExtra("post_id");
		if (postId != null) {
			PostFragment post = new PostFragment();
			// On the back stack, so back returns to the notifications; the ids are set after the
			// commit is queued, because commit runs later.
			getSupportFragmentManager().beginTransaction().replace(R.id.content_pane, post).addToBackStack(null).commit();
			post.setPostIds(postId, intent.getStringExtra("profile_id"));
		}
	}
}
