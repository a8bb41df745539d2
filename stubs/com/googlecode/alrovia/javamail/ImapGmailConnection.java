// Stand-in for gmail4j's ImapGmailConnection (renamed package com.googlecode.alrovia): the Gmail IMAP store, over
// JavaMail (Angus Mail). The server comes from the setting fplus.gmail.url (imaps://imap.gmail.com:993 when unset).
package com.googlecode.alrovia.javamail;

import java.net.URI;
import java.util.Properties;

import com.googlecode.alrovia.GmailException;

import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Store;

public class ImapGmailConnection {

	private String username;
	private char[] password;
	private Store store;

	public void setLoginCredentials(String username, char[] password) {
		this.username = username;
		this.password = password;
	}

	/** The signed-in store, connecting first if need be. */
	Store openGmailStore() {
		try {
			if (store == null || !store.isConnected()) {
				URI server = URI.create(System.getProperty("fplus.gmail.url", "imaps://imap.gmail.com:993"));
				store = Session.getInstance(new Properties()).getStore(server.getScheme());
				store.connect(server.getHost(), server.getPort(), username, new String(password));
			}
			return store;
		} catch (MessagingException e) {
			throw new GmailException("Could not sign in to Gmail as " + username, e);
		}
	}

	/** Disconnects. */
	public void b() {
		if (store != null) {
			try {
				store.close();
			} catch (MessagingException e) {
				// closed already
			}
			store = null;
		}
	}
}
