// Stand-in for (a)Smack 3's ConnectionConfiguration (obfuscated org.a.a.g_2): the chat server's host and port. The other
// setters the app calls (SASL, roster and presence flags whose arguments the decompile dropped, and the TLS trust store)
// change nothing: the stand-in talks plain XMPP and always signs in with SASL.
package org.a.a;

public class g_2 {

	final String host;
	final int port;

	public g_2(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public void v() {
	}

	public void x() {
	}

	public void z() {
	}

	public void b(String trustStorePath) {
	}

	public void c(String trustStoreType) {
	}

	public void d(String trustStoreType) {
	}

	public void h() {
	}
}
