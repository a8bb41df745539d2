// Stand-in for basic-http-client (com.turbomanage.httpclient), obfuscated HttpResponse: a() status, b() body, c() body as text.
package com.turbomanage.httpclient;

import java.io.UnsupportedEncodingException;

public class l {

	private final int status;
	private final byte[] body;

	public l(int status, byte[] body) {
		this.status = status;
		this.body = body;
	}

	public int a() {
		return status;
	}

	public byte[] b() {
		return body;
	}

	public String c() {
		try {
			return new String(body, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
