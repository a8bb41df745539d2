package uk.co.senab.blueNotify.activity;

import android.content.Intent;
import android.net.Uri;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.fragments.PostFragment;
import uk.co.senab.blueNotify.model.Post;

/**
 * A post with its comments, as a dialog: fplus://postdialog?id=, with the post itself in the extra "post" when the
 * caller has it.
 */
public class PostDialogActivity extends FPlusDialogFragmentActivity {

	PostFragment postFragment;

	public PostDialogActivity() {
		noTitle = true;
	}

	@Override
	protected final void initViews() {
		postFragment = new PostFragment();
		// Allowing state loss lets the add go through even after the activity's state has been
		// saved.
		getSupportFragmentManager().beginTransaction().add(R.id.content_pane, postFragment).commitAllowingStateLoss();
	}

	@Override
	protected final void handleIntent(Intent intent) {
		Uri data = intent.getData();
		Post post = (Post) intent.getSerializableExtra("post");
		// With a URI the id is its id parameter and the extra may be absent; without a URI the
		// extra must be there, or getId() throws.
		postFragment.setPost(post, data != null ? data.getQueryParameter("id") : post.getId());
	}

	@Override
	public final void setRefreshing(boolean refreshing) {
		postFragment.setRefreshing(refreshing);
	}
}
