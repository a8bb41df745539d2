/* Stand-in for the Facebook Android SDK's DialogError: a dialog page that failed to load. */
package com.facebook.android;

public class DialogError extends Throwable {

	/**
	 * The SDK's DialogError also takes an error code and the failing URL.
	 */
	public DialogError(String message) {
		super(message);
	}
}
