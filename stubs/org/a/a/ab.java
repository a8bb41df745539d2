// Stand-in for (a)Smack 3's XMPPException (obfuscated org.a.a.ab), thrown by connect.
package org.a.a;

import org.messaging.xmpp.XmppException;

public class ab extends XmppException {

	public ab(String message, Throwable cause) {
		super(message, cause);
	}
}
