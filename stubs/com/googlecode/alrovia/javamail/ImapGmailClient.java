// Stand-in for gmail4j's ImapGmailClient (renamed package com.googlecode.alrovia): searches the inbox with a Gmail query
// (is:unread, from:, OR and brackets, translated to an IMAP SEARCH), marks messages read, trashes or archives them.
package com.googlecode.alrovia.javamail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import com.googlecode.alrovia.GmailException;

import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.search.AndTerm;
import jakarta.mail.search.BodyTerm;
import jakarta.mail.search.FlagTerm;
import jakarta.mail.search.FromStringTerm;
import jakarta.mail.search.OrTerm;
import jakarta.mail.search.SearchTerm;

public class ImapGmailClient {

	private ImapGmailConnection connection;
	private Folder inbox;

	public void setConnection(ImapGmailConnection connection) {
		this.connection = connection;
	}

	/** The numbers of the inbox messages that match the Gmail search query. */
	public int[] a(String query) {
		try {
			LinkedList<String> tokens = new LinkedList<String>(Arrays.asList(query.replace("(", " ( ").replace(")", " ) ").trim().split("\\s+")));
			Message[] found = inbox().search(all(tokens));
			int[] numbers = new int[found.length];
			for (int i = 0; i < found.length; i++) {
				numbers[i] = found[i].getMessageNumber();
			}
			return numbers;
		} catch (MessagingException e) {
			throw new GmailException("Search failed: " + query, e);
		}
	}

	/** Moves the messages to the trash. */
	public void a(int[] numbers) {
		try {
			Message[] messages = inbox().getMessages(numbers);
			inbox().copyMessages(messages, connection.openGmailStore().getFolder("[Gmail]/Trash"));
			b(numbers);
		} catch (MessagingException e) {
			throw new GmailException("Could not move to the trash", e);
		}
	}

	/** Archives the messages: they leave the inbox. */
	public void b(int[] numbers) {
		try {
			inbox().setFlags(numbers, new Flags(Flags.Flag.DELETED), true);
			inbox().expunge();
		} catch (MessagingException e) {
			throw new GmailException("Could not archive", e);
		}
	}

	/** Marks the message read. */
	public void a(int number) {
		try {
			inbox().getMessage(number).setFlag(Flags.Flag.SEEN, true);
		} catch (MessagingException e) {
			throw new GmailException("Could not mark read", e);
		}
	}

	private Folder inbox() throws MessagingException {
		if (inbox == null || !inbox.isOpen()) {
			inbox = connection.openGmailStore().getFolder("INBOX");
			inbox.open(Folder.READ_WRITE);
		}
		return inbox;
	}

	/** Terms side by side all hold; OR binds closer, as in Gmail. */
	private static SearchTerm all(LinkedList<String> tokens) {
		List<SearchTerm> terms = new ArrayList<SearchTerm>();
		while (!tokens.isEmpty() && !tokens.peek().equals(")")) {
			SearchTerm term = term(tokens);
			while ("OR".equals(tokens.peek())) {
				tokens.pop();
				term = new OrTerm(term, term(tokens));
			}
			terms.add(term);
		}
		return terms.size() == 1 ? terms.get(0) : new AndTerm(terms.toArray(new SearchTerm[0]));
	}

	private static SearchTerm term(LinkedList<String> tokens) {
		String token = tokens.pop();
		if (token.equals("(")) {
			SearchTerm inner = all(tokens);
			tokens.poll();
			return inner;
		} else if (token.equals("is:unread")) {
			return new FlagTerm(new Flags(Flags.Flag.SEEN), false);
		} else if (token.startsWith("from:")) {
			return new FromStringTerm(token.substring(5));
		}
		// A plain word matches the body only, while Gmail also matches the subject and sender.
		return new BodyTerm(token);
	}
}
