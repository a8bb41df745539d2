package uk.co.senab.blueNotify.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.facebook.android.server.FacebookServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import uk.co.senab.blueNotify.Launch;
import uk.co.senab.blueNotify.R;

/**
 * The old UI's post screen (fplus://post, from the widget and the old photo screens): the post, its comments, a
 * comment sent.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

	private FacebookServer server;

	@After
	public void stopServer() throws Exception {
		Launch.stopWhenQuiet(server);
	}

	@Test
	public void thePostShowsWithItsCommentsAndASentCommentJoinsThem() throws Exception {
		server = Launch.startSignedIn();
		final CommentActivity post = (CommentActivity) Launch.start(new Intent(Intent.ACTION_VIEW,
				Uri.parse("fplus://post?id=102_3")));
		// The condition reads every text in the window, so it holds only once the comment rows are
		// filled in, not just the post.
		Launch.await(() -> Launch.texts(post.getWindow().getDecorView()).toString().contains("Bob Baker, "));

		String lines = Launch.texts(post.getWindow().getDecorView()).toString();
		assertTrue(lines, lines.contains("Carol Cooper My favourite recipe"));
		assertTrue(lines, lines.contains("Bob Baker, ") && lines.contains(", Made them, delicious"));

		post.findViewById(R.id.commentEditText).performClick();
		((EditText) post.findViewById(R.id.commentEditText)).setText("Save me one");
		post.findViewById(R.id.commentSubmitButton).performClick();
		Launch.await(() -> Launch.texts(post.getWindow().getDecorView()).contains("Save me one"));

		assertTrue(Launch.texts(post.getWindow().getDecorView()).contains("Save me one"));
		// The count of 2 on the post's comments edge includes the comment just sent.
		assertEquals(2, server.edge("102_3", "comments").size());
	}

	@Test
	public void aCommentsLikeActionLikesIt() throws Exception {
		server = Launch.startSignedIn();
		final CommentActivity post = (CommentActivity) Launch.start(new Intent(Intent.ACTION_VIEW,
				Uri.parse("fplus://post?id=102_3")));
		Launch.await(() -> post.findViewById(R.id.comment_row) != null);

		// A long press opens the comment's actions as a popup menu; the first item's listener is
		// called directly rather than through a rendered menu.
		post.findViewById(R.id.comment_row).performLongClick();
		PopupMenu actions = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(actions).getOnMenuItemClickListener().onMenuItemClick(actions.getMenu().getItem(0));
		// The like is expected on the comment's own id 102_3_1, with user 100 among its likes.
		Launch.await(() -> server.edge("102_3_1", "likes").contains("100"));

		assertTrue(server.edge("102_3_1", "likes").contains("100"));
	}
}
