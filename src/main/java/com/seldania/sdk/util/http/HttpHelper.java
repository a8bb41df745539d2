/*
 * Sends an HTTP request through a caller-supplied client and repeats it until a 2xx response
 * arrives or the attempts run out. executeHttpRequest runs the loop. It hands the actual send to
 * _executeHttpRequest and the success test to isSuccessfulResponse, and subclasses can override
 * both. Each instance keeps the attempt count and the pause length it was given at construction.
 */
package com.seldania.sdk.util.http;

import android.util.Log;

import com.seldania.sdk.except.RetriesExhaustedException;
import com.seldania.sdk.util.BtLog;

import lombok.SneakyThrows;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public class HttpHelper {

    private static final int DFLT_NUM_ATTEMPTS = 10;
    private static final int DFLT_SECONDS_BETWEEN_RETRIES = 3;

    private int numAttempts;
    private int secondsBetweenRetries;

    public HttpHelper() {
        this(DFLT_NUM_ATTEMPTS, DFLT_SECONDS_BETWEEN_RETRIES);
    }

    /**
     * A non-positive attempt count is rejected, so the loop always makes at least one attempt; the
     * pause length is not checked.
     */
    public HttpHelper(int numAttempts, int secondsBetweenRetries) {
        if (numAttempts <= 0) {
            throw new IllegalArgumentException(
                    "numAttempts must be positive");
        }
        this.numAttempts = numAttempts;
        this.secondsBetweenRetries = secondsBetweenRetries;
    }

    /**
     * Executes the request through the given client. Retries if the execute
     * throws or if the response is null or has a status code of not 2XX.
     */
    @SneakyThrows
    public HttpResponse executeHttpRequest(HttpClient client,
                                           HttpUriRequest request) {
        // The counter is local, so each call gets its own budget. With the defaults, a request
        // that never succeeds is tried 10 times with a 3-second pause after each failure, so about
        // 30 seconds pass before RetriesExhaustedException is thrown.
        int attemptsRemaining = numAttempts;
        while (attemptsRemaining > 0) {
            try {
                HttpResponse response = _executeHttpRequest(client, request);
                // A null response throws while its status line is read, and the catch below treats
                // that like any other failure.
                if (isSuccessfulResponse(response)) {
                    return response;
                }
            } catch (Exception e) {
                // The http client sometimes throws an exception on error
                BtLog.log(Log.ERROR,
                        String.format("Failed to load %s", request.getURI().toString()));
                BtLog.log(Log.ERROR, Log.getStackTraceString(e));
            }
            try {
                // An interruption is swallowed, so an interrupted pause just ends early and the
                // loop goes on.
                Thread.sleep(secondsBetweenRetries * 1000);
            } catch (InterruptedException ignore) {
            }
            attemptsRemaining--;
        }
        throw new RetriesExhaustedException();
    }

    @SneakyThrows
    protected HttpResponse _executeHttpRequest(HttpClient client,
                                               HttpUriRequest request) {
        return client.execute(request);
    }

    /**
     * Accepts codes from 200 up to but not including 300. For example, 204 passes, while 302 fails
     * and is retried.
     */
    protected boolean isSuccessfulResponse(HttpResponse response) {
        int statusCode = response.getStatusLine().getStatusCode();
        return HttpStatus.SC_OK <= statusCode
                && statusCode < HttpStatus.SC_MULTIPLE_CHOICES;
    }

}
