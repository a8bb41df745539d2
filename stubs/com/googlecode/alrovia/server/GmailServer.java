/*
 * Stand-in for Gmail's IMAP server, for runs and tests: one account's mailboxes (INBOX and [Gmail]/Trash) in memory, on a
 * free loopback port, with the commands the Gmail client uses: LOGIN, SELECT/EXAMINE, SEARCH (ALL, UNSEEN, FROM, OR,
 * brackets), STORE, COPY, EXPUNGE, CLOSE, LOGOUT. Point the app at it with System.setProperty("fplus.gmail.url", getUrl()).
 */
package com.googlecode.alrovia.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fplus.stub.LineServer;

public final class GmailServer extends LineServer {

	private static final Pattern TOKEN = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"|[()]|[^\\s()\"]+");

	/** A mail: its sender, subject and flags (\Seen, \Deleted). */
	public static final class Mail {
		public final String from;
		public final String subject;
		public final Set<String> flags = new HashSet<String>();

		Mail(String from, String subject) {
			this.from = from;
			this.subject = subject;
		}
	}

	private final String username;
	private final String password;
	private final Map<String, List<Mail>> mailboxes = new LinkedHashMap<String, List<Mail>>();

	/** Starts a server for the one account. */
	public GmailServer(String username, String password) throws IOException {
		this.username = username;
		this.password = password;
		mailboxes.put("INBOX", new ArrayList<Mail>());
		mailboxes.put("[Gmail]/Trash", new ArrayList<Mail>());
	}

	/** The URL for the setting fplus.gmail.url. */
	public String getUrl() {
		return url("imap");
	}

	/** Puts an unread mail in the inbox. */
	public synchronized Mail deliver(String from, String subject) {
		Mail mail = new Mail(from, subject);
		mailboxes.get("INBOX").add(mail);
		return mail;
	}

	/** The mails of a mailbox, as stored. */
	public synchronized List<Mail> mailbox(String name) {
		return mailboxes.get(name);
	}

	@Override
	protected void serve(BufferedReader in, Writer out) throws IOException {
		// The greeting and the CAPABILITY answer name only IMAP4rev1, where Gmail's IMAP server
		// advertises further extensions as well.
		send(out, "* OK [CAPABILITY IMAP4rev1] Gmail stand-in ready");
		boolean signedIn = false;
		List<Mail> selected = null;
		boolean writable = false;
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			LinkedList<String> args = new LinkedList<String>();
			for (Matcher m = TOKEN.matcher(line); m.find();) {
				args.add(m.group(1) != null ? m.group(1).replaceAll("\\\\(.)", "$1") : m.group());
			}
			String tag = args.poll();
			String command = args.isEmpty() ? "" : args.poll().toUpperCase();
			String result = "OK " + command + " completed";
			synchronized (this) {
				if (command.equals("CAPABILITY")) {
					send(out, "* CAPABILITY IMAP4rev1");
				} else if (command.equals("NOOP")) {
					// nothing to do
				} else if (command.equals("LOGOUT")) {
					send(out, "* BYE signing off");
					send(out, tag + " " + result);
					return;
				} else if (command.equals("LOGIN")) {
					signedIn = args.size() == 2 && username.equals(args.get(0)) && password.equals(args.get(1));
					result = signedIn ? result : "NO [AUTHENTICATIONFAILED] Invalid credentials";
				} else if (!signedIn) {
					result = "BAD not signed in";
				} else if (command.equals("SELECT") || command.equals("EXAMINE")) {
					selected = mailboxes.get(args.peek());
					writable = command.equals("SELECT");
					if (selected == null) {
						result = "NO no such mailbox";
					} else {
						send(out, "* FLAGS (\\Seen \\Deleted)");
						send(out, "* " + selected.size() + " EXISTS");
						// RECENT is always 0 and UIDVALIDITY always 1 here, for any mailbox, where
						// an IMAP server reports each mailbox's own values.
						send(out, "* 0 RECENT");
						send(out, "* OK [UIDVALIDITY 1] UIDs valid");
						result = "OK [" + (writable ? "READ-WRITE" : "READ-ONLY") + "] " + command + " completed";
					}
				} else if (selected == null) {
					result = "BAD no mailbox selected";
				} else if (command.equals("SEARCH")) {
					Predicate<Mail> all = keys(args);
					StringBuilder found = new StringBuilder("* SEARCH");
					for (int i = 0; i < selected.size(); i++) {
						if (all.test(selected.get(i))) {
							found.append(' ').append(i + 1);
						}
					}
					send(out, found.toString());
				} else if (command.equals("STORE")) {
					List<Integer> numbers = numbers(args.poll(), selected.size());
					String mode = args.poll().toUpperCase();
					Set<String> flags = new HashSet<String>(args.subList(1, args.size() - 1));
					for (int n : numbers) {
						// A message number past the mailbox's size throws here rather than getting
						// an IMAP NO or BAD answer; the same holds for COPY.
						Set<String> mailFlags = selected.get(n - 1).flags;
						if (mode.startsWith("FLAGS")) {
							mailFlags.clear();
						}
						if (mode.startsWith("-")) {
							mailFlags.removeAll(flags);
						} else {
							mailFlags.addAll(flags);
						}
						if (!mode.endsWith(".SILENT")) {
							send(out, "* " + n + " FETCH (FLAGS (" + String.join(" ", mailFlags) + "))");
						}
					}
				} else if (command.equals("COPY")) {
					List<Integer> numbers = numbers(args.poll(), selected.size());
					List<Mail> target = mailboxes.get(args.peek());
					if (target == null) {
						result = "NO [TRYCREATE] no such mailbox";
					} else {
						for (int n : numbers) {
							Mail copy = new Mail(selected.get(n - 1).from, selected.get(n - 1).subject);
							copy.flags.addAll(selected.get(n - 1).flags);
							target.add(copy);
						}
					}
				} else if (command.equals("EXPUNGE") || command.equals("CLOSE")) {
					for (int n = selected.size(); n > 0 && writable; n--) {
						if (selected.get(n - 1).flags.contains("\\Deleted")) {
							selected.remove(n - 1);
							if (command.equals("EXPUNGE")) {
								send(out, "* " + n + " EXPUNGE");
							}
						}
					}
					selected = command.equals("CLOSE") ? null : selected;
				} else {
					result = "BAD unknown command";
				}
			}
			send(out, tag + " " + result);
		}
	}

	/** Search keys side by side, up to a closing bracket or the end: all must hold. */
	private static Predicate<Mail> keys(LinkedList<String> args) {
		Predicate<Mail> all = mail -> true;
		while (!args.isEmpty() && !args.peek().equals(")")) {
			all = all.and(key(args));
		}
		return all;
	}

	private static Predicate<Mail> key(LinkedList<String> args) {
		String key = args.poll().toUpperCase();
		switch (key) {
		case "(":
			Predicate<Mail> inner = keys(args);
			args.poll();
			return inner;
		case "OR":
			return key(args).or(key(args));
		case "ALL":
			return mail -> true;
		case "UNSEEN":
			return mail -> !mail.flags.contains("\\Seen");
		case "FROM":
			String from = args.poll().toLowerCase();
			return mail -> mail.from.toLowerCase().contains(from);
		default:
			// An unknown key throws out of serve here, where an IMAP server answers the SEARCH
			// command with BAD.
			throw new IllegalArgumentException("Search key not known: " + key);
		}
	}

	/** The message numbers of a set such as 1,3:4 or 2:*. */
	private static List<Integer> numbers(String set, int size) {
		List<Integer> numbers = new ArrayList<Integer>();
		for (String range : set.split(",")) {
			String[] ends = range.replace("*", String.valueOf(size)).split(":");
			for (int n = Integer.parseInt(ends[0]); n <= Integer.parseInt(ends[ends.length - 1]); n++) {
				numbers.add(n);
			}
		}
		return numbers;
	}
}
