// Stand-in for gmail4j's GmailException (renamed package com.googlecode.alrovia): a Gmail operation failed.
package com.googlecode.alrovia;

public class GmailException extends RuntimeException {

	public GmailException(String message, Throwable cause) {
		super(message, cause);
	}
}
