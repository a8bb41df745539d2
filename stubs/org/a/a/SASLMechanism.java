// Stand-in for (a)Smack 3's SASLMechanism: the client side of one SASL mechanism, which the connection drives.
package org.a.a;

public abstract class SASLMechanism {

	String name;

	/** Starts signing in with the credentials login was given; returns the initial response, or null for none. */
	protected abstract String authenticate(String username, String host, String password);

	/** The response to a challenge from the server. */
	protected abstract String challengeReceived(String challenge);
}
