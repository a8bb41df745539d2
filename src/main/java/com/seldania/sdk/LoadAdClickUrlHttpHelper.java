/*
 * Retry helper for ad click requests: hands HttpHelper an attempt count of 20 and a 2-second retry
 * spacing, and accepts status 200 through 399, so the 301 and 302 replies LoadAdClickUriTask
 * inspects count as success.
 */
package com.seldania.sdk;

import com.seldania.sdk.util.http.HttpHelper;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * Retrying HTTP helper that treats 2xx and 3xx responses as successful.
 */
class LoadAdClickUrlHttpHelper extends HttpHelper {
    private static final int NUM_ATTEMPTS = 20;

    private static final int SECONDS_BETWEEN_RETRIES = 2;

    // Constructor
    public LoadAdClickUrlHttpHelper() {
        super(NUM_ATTEMPTS, SECONDS_BETWEEN_RETRIES);
    }

    @Override
    protected boolean isSuccessfulResponse(HttpResponse response) {
        int statusCode = response.getStatusLine().getStatusCode();
        return HttpStatus.SC_OK <= statusCode && statusCode < HttpStatus.SC_BAD_REQUEST;
    }
}
