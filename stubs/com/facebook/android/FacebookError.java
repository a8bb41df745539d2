/*
 * Stand-in for the Facebook Android SDK's FacebookError: an error answer of the Graph or REST API, with its code
 * (190: the access token has expired or is unknown). Unchecked and no Exception, as the callers catch it after
 * catch (Exception).
 */
package com.facebook.android;

public class FacebookError extends Error {

	private final int errorCode;

	public FacebookError(String message) {
		this(message, null, 0);
	}

	public FacebookError(String message, String type, int code) {
		super(message);
		// type is dropped here, unlike the SDK's FacebookError, which keeps it for getErrorType.
		errorCode = code;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
