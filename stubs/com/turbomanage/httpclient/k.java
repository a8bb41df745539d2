// Stand-in for basic-http-client (com.turbomanage.httpclient), obfuscated name of its request exception base.
package com.turbomanage.httpclient;

public class k extends Exception {

	public k(Throwable cause) {
		super(cause);
	}
}
