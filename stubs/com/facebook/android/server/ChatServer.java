/*
 * Stand-in for Facebook's chat server (XMPP, chat.facebook.com:5222), for runs and tests: a plain XMPP stream on a free
 * loopback port, one stanza a line, signing in by X-FACEBOOK-PLATFORM with an access token of the Facebook stand-in,
 * and storing each chat message in the thread between the two users there, where FQL on thread and message finds it.
 * Point the app at it with System.setProperty("fplus.chat.url", chat.getUrl()).
 */
package com.facebook.android.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import fplus.stub.LineServer;

public final class ChatServer extends LineServer {

	private static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";

	private final FacebookServer facebook;

	private ChatServer(FacebookServer facebook) throws IOException {
		this.facebook = facebook;
	}

	/** Starts a chat server for the users and threads of the Facebook stand-in. */
	public static ChatServer start(FacebookServer facebook) throws IOException {
		return new ChatServer(facebook);
	}

	/** The URL for the setting fplus.chat.url. */
	public String getUrl() {
		return url("xmpp");
	}

	@Override
	protected void serve(BufferedReader in, Writer out) throws IOException, JSONException {
		String nonce = UUID.randomUUID().toString().replace("-", "");
		String uid = null;
		// Stanzas are split by line here, unlike XMPP, where line breaks carry no meaning.
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			String answer = null;
			if (line.startsWith("<stream:stream")) {
				answer = "<stream:stream from='chat.facebook.com' id='" + nonce + "' xmlns='jabber:client'"
						+ " xmlns:stream='http://etherx.jabber.org/streams' version='1.0'><stream:features><mechanisms"
						+ " xmlns='" + SASL + "'><mechanism>X-FACEBOOK-PLATFORM</mechanism></mechanisms></stream:features>";
			} else if (line.startsWith("<auth") && line.contains("mechanism='X-FACEBOOK-PLATFORM'")) {
				answer = "<challenge xmlns='" + SASL + "'>" + Base64.getEncoder().encodeToString(
						("version=1&method=auth.xmpp_login&nonce=" + nonce).getBytes(StandardCharsets.UTF_8)) + "</challenge>";
			} else if (line.startsWith("<response")) {
				Map<String, String> response = params(new String(Base64.getDecoder().decode(text(line, "response")),
						StandardCharsets.UTF_8));
				uid = nonce.equals(response.get("nonce")) ? user(response.get("access_token")) : null;
				answer = uid != null ? "<success xmlns='" + SASL + "'/>" : "<failure xmlns='" + SASL + "'><not-authorized/></failure>";
			} else if (line.startsWith("<auth")) {
				answer = "<failure xmlns='" + SASL + "'><invalid-mechanism/></failure>";
			} else if (line.startsWith("<message") && uid != null) {
				String to = line.substring(line.indexOf("to='") + 4, line.indexOf('\'', line.indexOf("to='") + 4));
				// The message is only stored; it never reaches the recipient's stream as
				// Facebook's chat would deliver it.
				store(uid, unescape(to.substring(1, to.indexOf('@'))), unescape(text(line, "body")));
			} else if (line.startsWith("</stream:stream")) {
				answer = "</stream:stream>";
			}
			// Unmatched stanzas, iq among them, get no reply, though XMPP answers every iq get or
			// set.
			if (answer != null) {
				send(out, answer);
			}
		}
	}

	/** The user whose token it is, asked of the Facebook stand-in as Facebook's chat asks the Graph API; null if invalid. */
	private String user(String token) throws JSONException {
		try (InputStream in = new URL(facebook.getUrl() + "me?fields=id&access_token="
				+ URLEncoder.encode(token, "UTF-8")).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("id");
		} catch (IOException e) {
			return null;
		}
	}

	/** Adds the message to the thread of just the two users, opening one when there is none. */
	private void store(String from, String to, String body) throws JSONException {
		synchronized (facebook) {
			String thread = null;
			for (Map.Entry<String, String> e : facebook.types.entrySet()) {
				JSONArray recipients = e.getValue().equals("thread") ? facebook.objects.get(e.getKey()).getJSONArray("recipients") : null;
				if (recipients != null && recipients.length() == 2 && recipients.toString().contains("\"" + from + "\"")
						&& recipients.toString().contains("\"" + to + "\"")) {
					thread = e.getKey();
				}
			}
			if (thread == null) {
				thread = facebook.add(from, "threads", "thread", new JSONObject().put("subject", "")
						.put("recipients", new JSONArray(Arrays.asList(from, to))).put("folder_id", 0).put("unread", 0)
						.put("object_id", "0").put("parent_message_id", "").put("parent_thread_id", "0"));
			}
			facebook.add(thread, "messages", "message", new JSONObject().put("message", body).put("from",
					new JSONObject().put("id", from).put("name", facebook.get(from).optString("name"))));
		}
	}

	private static String text(String line, String element) {
		int start = line.indexOf('>', line.indexOf("<" + element)) + 1;
		return line.substring(start, line.indexOf("</" + element + ">", start));
	}

	private static Map<String, String> params(String query) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			params.put(pair.substring(0, Math.max(eq, 0)), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	private static String unescape(String text) {
		return text.replace("&#13;", "\r").replace("&#10;", "\n").replace("&quot;", "\"").replace("&apos;", "'")
				.replace("&gt;", ">").replace("&lt;", "<").replace("&amp;", "&");
	}
}
