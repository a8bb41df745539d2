/*
 * Runs the inbox and one message thread against a local Facebook server and a chat server started
 * from it. The app is given the chat server's address through the fplus.chat.url system property.
 * startServers sets that property before any activity starts, and stopServers clears it before
 * stopping the chat server. The test follows a thread from the list into its own screen and sends
 * a reply from there.
 */
package uk.co.senab.blueNotify.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.android.server.ChatServer;
import com.facebook.android.server.FacebookServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.senab.blueNotify.Launch;
import uk.co.senab.blueNotify.R;

/**
 * The inbox: the threads with their snippets, a thread's messages, and a reply sent over chat.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

	private FacebookServer facebook;
	private ChatServer chat;

	@Before
	public void startServers() throws Exception {
		facebook = Launch.startSignedIn();
		// The chat server is built from the Facebook server, so the Facebook server must be
		// started first.
		chat = ChatServer.start(facebook);
		System.setProperty("fplus.chat.url", chat.getUrl());
	}

	@After
	public void stopServers() throws Exception {
		Launch.stopWhenQuiet(facebook);
		System.clearProperty("fplus.chat.url");
		chat.stop();
	}

	@Test
	public void theInboxListsTheThreadsAndAReplyAppearsInItsThread() throws Exception {
		Activity inbox = Launch.start(new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://inbox")));
		final ListView threads = (ListView) inbox.findViewById(android.R.id.list);
		Launch.await(() -> threads.getCount() == 2);

		List<String> rows = Launch.texts(threads);
		// Each thread's row is found by author and must carry that thread's latest message as its
		// snippet.
		assertTrue(rows.toString(), rows.get(Launch.row(threads, "Bob Baker")).contains("Great, see you there"));
		assertTrue(rows.toString(), rows.get(Launch.row(threads, "Carol Cooper")).contains("Recipe please?"));
		assertEquals("the newest first", 0, Launch.row(threads, "Carol Cooper"));

		// a thread opens in its own screen with its messages, oldest first
		threads.performItemClick(null, Launch.row(threads, "Bob Baker"), 0);
		Intent open = shadowOf(inbox).getNextStartedActivity();
		assertEquals("fplus://inboxthreaddialog?id=700", open.getDataString());
		// The started intent is only recorded, so the test starts the thread screen from it
		// itself.
		Activity thread = Launch.start(open);
		final ListView messages = (ListView) thread.findViewById(android.R.id.list);
		Launch.await(() -> messages.getCount() == 3);
		assertEquals(0, Launch.row(messages, "Are you coming on Saturday?"));
		assertEquals(2, Launch.row(messages, "Great, see you there"));

		// a reply goes over chat and shows in the thread when it reloads from Facebook
		((EditText) thread.findViewById(R.id.commentEditText)).setText("See you at six");
		thread.findViewById(R.id.commentSubmitButton).performClick();
		// The reply shows as a fourth message; messages run oldest first, so it lands at index 3.
		Launch.await(() -> messages.getCount() == 4);
		assertEquals(3, Launch.row(messages, "See you at six"));
	}
}
