package uk.co.senab.blueNotify.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.facebook.android.server.FacebookServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.blueNotify.Launch;
import uk.co.senab.blueNotify.R;

/**
 * A post as a dialog (fplus://postdialog): its message and comments, commenting on it.
 */
@RunWith(RobolectricTestRunner.class)
public class PostDialogActivityTest {

	private FacebookServer server;
	private PostDialogActivity dialog;

	@Before
	public void openThePost() throws Exception {
		server = Launch.startSignedIn();
		// The cast holds only if the URI resolves to PostDialogActivity. The id 101_1 is the post
		// whose comments edge the tests read back.
		dialog = (PostDialogActivity) Launch.start(new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://postdialog?id=101_1")));
		// the rows are shown before their authors are known; wait for the names
		Launch.await(() -> lines().contains("Only if it's a slow one") && !lines().contains("Unknown user"));
	}

	@After
	public void stopServer() throws Exception {
		// This runs after every test, failures included, so the server started in setup is stopped
		// each time.
		Launch.stopWhenQuiet(server);
	}

	/** What the dialog shows, a line for each view and row. */
	private String lines() {
		// Joining every text into one string lets a single contains check match a whole row, and
		// the same string serves as the assertion message.
		return Launch.texts(dialog.getWindow().getDecorView()).toString();
	}

	private void send(String comment) {
		((EditText) dialog.findViewById(R.id.commentEditText)).setText(comment);
		// The text is set before the click so that the submit handler reads the new comment.
		dialog.findViewById(R.id.commentSubmitButton).performClick();
	}

	@Test
	public void thePostShowsItsMessageAndComments() {
		// The text is taken once, so all three checks see the same snapshot. Rows read as "row:
		// author | text".
		String lines = lines();
		assertTrue(lines, lines.contains("row: Bob Baker | Anyone up for a run tomorrow?"));
		assertTrue(lines, lines.contains("row: Alice Archer | Count me in!"));
		assertTrue(lines, lines.contains("row: Carol Cooper | Only if it's a slow one"));
	}

	@Test
	public void aSentCommentShowsInTheListAndReachesTheServer() throws Exception {
		send("Nine sharp");
		// Sending is asynchronous, so the test waits for the new text before it checks the row or
		// the server.
		Launch.await(() -> lines().contains("Nine sharp"));

		assertTrue(lines(), lines().contains("row: Alice Archer | Nine sharp"));
		List<Object> comments = server.edge("101_1", "comments");
		// The post starts with two comments, as the empty-comment test shows, so three means
		// exactly one was added, and index 2 is the one that was appended.
		assertEquals(3, comments.size());
		JSONObject comment = server.get((String) comments.get(2));
		assertEquals("Nine sharp", comment.getString("message"));
		// The author id is 100, the same id whose feed receives the signed-in user's statuses in
		// the composer tests.
		assertEquals("100", comment.getJSONObject("from").getString("id"));
		assertEquals("", ((EditText) dialog.findViewById(R.id.commentEditText)).getText().toString());
	}

	@Test
	public void anEmptyCommentIsNotSentAndSaysSo() throws Exception {
		// The request count is taken before sending, so any request the empty comment caused would
		// show up as a larger count.
		int requests = server.requests().size();
		send("");
		// The test idles rather than awaits, because nothing is expected to arrive; idling lets
		// the toast be posted.
		Launch.idle();

		assertEquals(dialog.getString(R.string.toast_err_valid_comment), ShadowToast.getTextOfLatestToast());
		assertEquals(requests, server.requests().size());
		assertEquals(2, server.edge("101_1", "comments").size());
	}
}
