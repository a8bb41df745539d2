/*
 * Loads an ad page's text off the UI thread with an HTTP GET that follows redirects and sends the
 * caller's User-Agent, then reports the result to a listener on the UI thread. doInBackground
 * wraps loadAdPage, logs any exception and returns null in its place. onPostExecute turns null
 * into a failure callback and any other value into a success callback.
 */
package com.seldania.sdk;

import android.os.AsyncTask;
import android.util.Log;

import com.seldania.sdk.util.BtLog;
import com.seldania.sdk.util.Util;
import com.seldania.sdk.util.http.GzippingHttpClient;
import com.seldania.sdk.util.http.HttpHelper;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;

/**
 * An AsyncTask that loads the contents of an ad page somewhere apart from the UI thread.
 */
public class LoadAdPageTask extends AsyncTask<Void, Void, String> {
    /**
     * Each run calls exactly one of these methods from onPostExecute, or neither when the listener
     * is null.
     */
    public interface CompletionListener {
        void onAdPageLoaded(String adPageContent);

        void onAdPageFailedToLoad(int errorCode, String message);
    }

    public final String adPageUrl;

    private final String userAgentString;

    private final HttpHelper httpHelper;

    /**
     * May be null, in which case the result is dropped.
     */
    private final CompletionListener completionListener;

    // constructor
    public LoadAdPageTask(String adPageUrl, String userAgentString,
            CompletionListener completionListener) {
        this.adPageUrl = adPageUrl;
        this.userAgentString = userAgentString;
        this.httpHelper = new LoadAdPageHttpHelper();
        this.completionListener = completionListener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Null is the failure signal that onPostExecute checks.
        String adPageContent = null;
        try {
            adPageContent = loadAdPage();
        } catch (Exception e) {
            BtLog.log(Log.ERROR,
                    String.format("Unable to load advertisement page, url=\"%s\"", adPageUrl), e);
        }

        return adPageContent;
    }

    @Override
    protected void onPostExecute(String adPageContent) {
        super.onPostExecute(adPageContent);

        if (completionListener != null) {
            if (adPageContent != null) {
                completionListener.onAdPageLoaded(adPageContent);
            } else {
                // The error code is always 0, and the cause is only logged in doInBackground.
                completionListener.onAdPageFailedToLoad(0, String.format("Unable to load advertisement page, url=\"%s\"", adPageUrl));
            }
        }
    }

    private String loadAdPage() throws Exception {
        BtLog.log(Log.DEBUG, String.format(
                "Loading ad page (app wall or banner), adPageUrl=\"%s\"", adPageUrl));
        HttpClient httpClient = new GzippingHttpClient();
        // Following redirects means the final page body is read, not a 3xx response.
        HttpClientParams.setRedirecting(httpClient.getParams(), true);

        // Let's imitate the user agent that is behaving as the consumer.
        HttpUriRequest httpRequest = new HttpGet(adPageUrl);
        httpRequest.addHeader("User-Agent", userAgentString);

        HttpResponse response = httpHelper.executeHttpRequest(httpClient, httpRequest);
        // A response with no entity throws here and is reported as the generic failure.
        InputStream adPageContentStream = response.getEntity().getContent();

        String adPageContent = Util.toString(adPageContentStream);

        // The content is already read, so a failure to close is ignored.
        try {
            adPageContentStream.close();
        } catch (Exception e) {
        }

        return adPageContent;
    }
}
