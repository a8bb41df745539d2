// Stand-in for basic-http-client (com.turbomanage.httpclient): a request that could not be made.
package com.turbomanage.httpclient;

public class HttpRequestException extends k {

	public HttpRequestException(Throwable cause) {
		super(cause);
	}
}
