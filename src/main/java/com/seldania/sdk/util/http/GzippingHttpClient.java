/*
 * Adds HttpClient's gzip support in both constructors: the request interceptor advertises the
 * encodings it accepts and the response interceptor decompresses a gzip or deflate body before
 * callers read it.
 */
package com.seldania.sdk.util.http;

import org.apache.http.client.protocol.RequestAcceptEncoding;
import org.apache.http.client.protocol.ResponseContentEncoding;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * An HttpClient that asks for gzipped answers and unzips them.
 */
public class GzippingHttpClient extends DefaultHttpClient {

    public GzippingHttpClient() {
        super();
        addRequestInterceptor(new RequestAcceptEncoding());
        addResponseInterceptor(new ResponseContentEncoding());
    }

    public GzippingHttpClient(HttpParams params) {
        super(params);
        addRequestInterceptor(new RequestAcceptEncoding());
        addResponseInterceptor(new ResponseContentEncoding());
    }
}
