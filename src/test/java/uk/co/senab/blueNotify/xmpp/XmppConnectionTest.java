/*
 * Each test starts a FacebookServer and a ChatServer made from it, and points the client at both
 * through system properties. It then drives XmppConnection through connect, login, sendMessage and
 * disconnect. Messages are checked over HTTP with an FQL query to the Facebook server under Bob's
 * token. Failures are checked by the exception type each step throws.
 */
package uk.co.senab.blueNotify.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.facebook.android.Facebook;
import com.facebook.android.server.ChatServer;
import com.facebook.android.server.FacebookServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.messaging.xmpp.XmppException;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class XmppConnectionTest {

	private FacebookServer facebook;
	private ChatServer chat;

	@Before
	public void startServers() throws Exception {
		facebook = FacebookServer.start();
		chat = ChatServer.start(facebook);
		System.setProperty(Facebook.URL_PROPERTY, facebook.getUrl());
		System.setProperty("fplus.chat.url", chat.getUrl());
	}

	@After
	public void stopServers() throws Exception {
		System.clearProperty(Facebook.URL_PROPERTY);
		System.clearProperty("fplus.chat.url");
		chat.stop();
		facebook.stop();
	}

	@Test
	public void aChatMessageLandsInTheThreadOfTheTwoUsers() throws Exception {
		XmppConnection connection = new XmppConnection(facebook.login("alice"));
		connection.connect();
		connection.login();
		// The body contains the XML characters <, > and &, and the assertion below expects it back
		// unchanged.
		connection.sendMessage("101", "Six o'clock <sharp> & bring chairs");
		connection.disconnect();

		// Bob's inbox query finds it as the last message of his thread with Alice
		JSONArray messages = fql(facebook.login("bob"), "SELECT author_id, body FROM message WHERE thread_id = 700");
		JSONObject last = messages.getJSONObject(messages.length() - 1);
		// Thread 700 holds three messages beforehand (as the failure test shows), so a count of
		// four means exactly one was added.
		assertEquals(4, messages.length());
		assertEquals("100", last.getString("author_id"));
		assertEquals("Six o'clock <sharp> & bring chairs", last.getString("body"));
	}

	@Test
	public void failuresComeAsTheExceptionsTheSendTasksCatch() throws Exception {
		// an unknown token is refused at login
		XmppConnection connection = new XmppConnection("not-a-token");
		connection.connect();
		try {
			connection.login();
			fail();
		} catch (IllegalStateException expected) {
		} finally {
			connection.disconnect();
		}
		// The count is still three: the refused login added nothing to the thread.
		assertEquals(3, fql(facebook.login("bob"), "SELECT body FROM message WHERE thread_id = 700").length());

		// no chat server
		chat.stop();
		// With the chat server stopped, connect itself throws XmppException, before any login is
		// attempted.
		try {
			new XmppConnection(facebook.login("alice")).connect();
			fail();
		} catch (XmppException expected) {
		}
	}

	private JSONArray fql(String token, String query) throws Exception {
		// Only the query is URL-encoded; the token is appended as it is.
		try (InputStream in = new URL(facebook.getUrl() + "fql?q=" + URLEncoder.encode(query, "UTF-8") + "&access_token="
				+ token).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("data");
		}
	}
}
