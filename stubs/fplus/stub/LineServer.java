// Stand-in servers' common part for line-based protocols (XMPP, IMAP): a TCP server on a free loopback port, a thread a client.
package fplus.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public abstract class LineServer {

	private final ServerSocket socket;
	private final Thread accept;

	protected LineServer() throws IOException {
		socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		accept = new Thread(() -> {
			while (!socket.isClosed()) {
				try {
					Socket client = socket.accept();
					new Thread(() -> {
						try (Socket s = client) {
							serve(new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)),
									new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
						} catch (Exception e) {
							// the client went away
						}
					}).start();
				} catch (IOException e) {
					// stopped
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	/** The server's URL in the scheme given, for the setting that points the code at it. */
	protected String url(String scheme) {
		return scheme + "://127.0.0.1:" + socket.getLocalPort();
	}

	public void stop() throws IOException {
		socket.close();
		try {
			// the port is free only once the accepting thread has left accept()
			accept.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Talks with one client until it leaves. */
	protected abstract void serve(BufferedReader in, Writer out) throws Exception;

	/** Writes one line and sends it. */
	protected static void send(Writer out, String line) throws IOException {
		out.write(line + "\r\n");
		out.flush();
	}
}
