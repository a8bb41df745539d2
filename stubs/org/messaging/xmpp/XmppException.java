// Stand-in for (a)Smack 3's XMPPException as the app's build names it (org.messaging.xmpp): an XMPP exchange failed.
package org.messaging.xmpp;

public class XmppException extends Exception {

	public XmppException(String message, Throwable cause) {
		super(message, cause);
	}
}
