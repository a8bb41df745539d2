package com.cysario.oms;

/**
 * Base64 for the OMS request's basic authentication header.
 */
final class Base64 {

	/**
	 * NO_WRAP leaves out line breaks, which would split the header value.
	 */
	static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
