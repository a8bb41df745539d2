// Stand-in for basic-http-client's AndroidHttpClient (com.turbomanage.httpclient.android): a GET over HttpURLConnection.
package com.turbomanage.httpclient.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.turbomanage.httpclient.HttpRequestException;
import com.turbomanage.httpclient.l;

public class AndroidHttpClient {

	/** GET the url; any answer from the server, error statuses included, is a response. */
	public l a(String url) throws HttpRequestException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			int status = conn.getResponseCode();
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					body.write(buffer, 0, n);
				}
				in.close();
			}
			return new l(status, body.toByteArray());
		} catch (IOException e) {
			throw new HttpRequestException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
