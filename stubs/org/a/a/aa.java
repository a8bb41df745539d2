// Stand-in for (a)Smack 3's XMPPConnection (obfuscated org.a.a.aa): a plain XMPP stream over a socket, one stanza a line,
// SASL sign-in through the registered mechanisms, and chat messages (ChatManager and Chat).
package org.a.a;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class aa {

	private static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";

	private final g_2 config;
	private final ChatManager chats = new ChatManager();
	private Socket socket;
	private BufferedReader in;
	private Writer out;
	private String features;

	public aa(g_2 config) {
		this.config = config;
	}

	/** Connects and opens the stream. */
	public void u() throws ab {
		try {
			socket = new Socket(config.host, config.port);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			send("<stream:stream to='" + config.host + "' xmlns='jabber:client'"
					+ " xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>");
			features = read();
		} catch (IOException | IllegalStateException e) {
			l();
			throw new ab("Could not connect to " + config.host + ":" + config.port, e);
		}
	}

	/** Signs in with the first preferred mechanism that the server offers. */
	public void a(String username, String password, String resource) {
		// The resource argument is ignored: this stub binds no resource, starts no session and
		// sends no presence after SASL, unlike Smack, whose login does all three.
		if (!g()) {
			throw new IllegalStateException("Not connected to server.");
		}
		SASLMechanism mechanism = x.choose(features);
		if (mechanism == null) {
			throw new IllegalStateException("No SASL mechanism offered by the server is known");
		}
		String initial = mechanism.authenticate(username, config.host, password);
		send("<auth xmlns='" + SASL + "' mechanism='" + mechanism.name + "'>" + (initial == null ? "" : base64(initial)) + "</auth>");
		String answer = read();
		while (answer.startsWith("<challenge")) {
			String challenge = new String(Base64.getDecoder().decode(text(answer)), StandardCharsets.UTF_8);
			send("<response xmlns='" + SASL + "'>" + base64(mechanism.challengeReceived(challenge)) + "</response>");
			answer = read();
		}
		// A failed sign-in throws IllegalStateException here, where Smack throws XMPPException.
		if (!answer.startsWith("<success")) {
			throw new IllegalStateException("SASL authentication " + mechanism.name + " failed: " + answer);
		}
	}

	public ChatManager i() {
		return chats;
	}

	/** Whether the connection is open. */
	public boolean g() {
		return socket != null && !socket.isClosed();
	}

	/** Closes the stream, once the server has closed its own (so it has handled all that was sent), and the socket. */
	public void l() {
		if (g()) {
			try {
				send("</stream:stream>");
				read();
			} catch (IllegalStateException e) {
				// closed by the server already
			}
			try {
				socket.close();
			} catch (IOException e) {
				// nothing left to close
			}
		}
	}

	private void send(String stanza) {
		try {
			out.write(stanza + "\n");
			out.flush();
		} catch (IOException e) {
			throw new IllegalStateException("Not connected to server.", e);
		}
	}

	private String read() {
		try {
			String line = in.readLine();
			if (line == null) {
				throw new IOException("The server closed the stream");
			}
			return line;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String base64(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/** The text of an element on one line. */
	private static String text(String element) {
		return element.substring(element.indexOf('>') + 1, element.lastIndexOf('<'));
	}

	/** Text with XML's special characters and line breaks as entities, so that a stanza stays on one line. */
	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;")
				.replace("\"", "&quot;").replace("\n", "&#10;").replace("\r", "&#13;");
	}

	public class ChatManager {

		/** A chat with the user at the address. */
		public Chat a(String jid) {
			return new Chat(jid);
		}
	}

	public class Chat {

		private final String jid;

		Chat(String jid) {
			this.jid = jid;
		}

		/** Sends a chat message with the body. */
		public void a(String body) {
			send("<message to='" + escape(jid) + "' type='chat'><body>" + escape(body) + "</body></message>");
		}
	}
}
