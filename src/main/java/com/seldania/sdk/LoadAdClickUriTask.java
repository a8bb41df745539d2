package com.seldania.sdk;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.seldania.sdk.util.BtLog;
import com.seldania.sdk.util.http.GzippingHttpClient;
import com.seldania.sdk.util.http.HttpHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class LoadAdClickUriTask extends AsyncTask<Void, Void, String> {
    private final EnvironmentInfo envInfo;
    private final HttpHelper httpHelper;
    private final String userAgentString;

    public final String advertisementUrl;

    // Once we've found the final URI, let's save it so that if we're never able to
    // start the activity properly (e.g. there's no appstore) we can always come
    // back and reattempt to launch.
    private String finalAdUri;

    ////////////////////////////////////////////////////////////////////////////
    // Constructor
    ////////////////////////////////////////////////////////////////////////////
    public LoadAdClickUriTask(String advertisementUrl, String userAgentString,
            EnvironmentInfo envInfo) {
        this.advertisementUrl = advertisementUrl;
        this.userAgentString = userAgentString;
        this.envInfo = envInfo;
        this.httpHelper = new LoadAdClickUrlHttpHelper();
    }

    ////////////////////////////////////////////////////////////////////////////
    // Public methods
    ////////////////////////////////////////////////////////////////////////////
    /**
     * Find the uri we should use for the advertisement by following its redirects.
     * Returns null if the uri could not be found.
     */
    @Override
    protected String doInBackground(Void... args) {
        // Any failure while following redirects gives null, which onPostExecute ignores.
        String adUri = null;

        try {
            adUri = findAdUri();
        } catch (Exception e) {
            BtLog.log(Log.ERROR, "Unable to load advertisement URL", e);
        }

        return adUri;
    }

    // Runs on the UI thread
    @Override
    protected void onPostExecute(String adUri) {
        // On failure finalAdUri keeps its old value, so a later launchAd either warns or reuses an
        // earlier result.
        if (adUri != null) {
            this.finalAdUri = adUri;
            launchAd();
        }
    }

    /**
     * This is public so a launch can be retried later from the saved finalAdUri, without following
     * the redirects again.
     */
    public void launchAd() {
        if (finalAdUri == null) {
            BtLog.log(Log.WARN,
                    "Cannot launch advertisement if the final URI has not been found");
        } else {
            String modifiedUri = transformAdUri(finalAdUri);

            // Try to launch the modified URI. If no activity can launch this, then
            // launch the original URI
            Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(modifiedUri));
            Intent launchIntent = updateIntent;
            // MATCH_DEFAULT_ONLY mirrors how startActivity resolves ACTION_VIEW, which needs the
            // default category.
            if (envInfo.context.getPackageManager()
                    .queryIntentActivities(updateIntent, PackageManager.MATCH_DEFAULT_ONLY)
                    .isEmpty()) {
                // Could not find an activity to launch this URI. Revert to the original URI.
                launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalAdUri));
            }
            // The fallback URI may also have no handler. The error is logged and finalAdUri is
            // kept for a retry.
            try {
                envInfo.activity.startActivity(launchIntent);
            } catch (ActivityNotFoundException e) {
                BtLog.log(Log.ERROR, "Unable to launch advertisement URI", e);
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // Protected and private methods
    ////////////////////////////////////////////////////////////////////////////
    protected String findAdUri() throws Exception {
        BtLog.log(Log.DEBUG,
                String.format("Finding advertisement URI, initialUri=\"%s\"", advertisementUrl));

        HttpParams httpParams = new BasicHttpParams();
        httpParams.setBooleanParameter("http.protocol.handle-redirects", false);
        HttpClient httpClient = new GzippingHttpClient(httpParams);

        Uri adUri = null;

        HttpUriRequest httpRequest = new HttpGet(advertisementUrl);

        // The loop ends on a non-301/302 status, on a redirect that should not be followed, or on
        // an exception from the helper. The shown code sets no hop limit.
        while (true) {
            // Let's imitate the user agent that is behaving as the consumer.
            httpRequest.addHeader("User-Agent", userAgentString);

            HttpResponse response = httpHelper.executeHttpRequest(httpClient, httpRequest);

            // no body, so we close the stream
            response.getEntity().getContent().close();

            switch (response.getStatusLine().getStatusCode()) {
                case HttpStatus.SC_MOVED_PERMANENTLY:
                case HttpStatus.SC_MOVED_TEMPORARILY:
                    // Follow the redirect until we find it.
                    Header[] locationHeaders = response.getHeaders("Location");
                    // A 301/302 with no Location header throws here. doInBackground then logs it
                    // and returns null, so nothing is launched.
                    adUri = Uri.parse(locationHeaders[0].getValue());

                    if (("https".equals(adUri.getScheme()) || "http".equals(adUri.getScheme()))
                            && !GOOGLE_PLAY_PATTERN.matcher(adUri.toString()).find()) {
                        BtLog.log(Log.DEBUG, String.format("Following redirect, uri=\"%s\"", adUri));
                        httpRequest = new HttpGet(adUri.toString());
                    } else {
                        // this appears to be a direct appstore link
                        BtLog.log(Log.DEBUG,
                                String.format("Found redirect to an appstore. Returning, uri=\"%s\"",
                                        adUri));
                        return adUri.toString();
                    }
                    break;

                default:
                    // Not a redirect: the last redirect target (or the initial URL) is the final URI.
                    return adUri == null ? advertisementUrl : adUri.toString();
            }
        }
    }

    private static final String MARKET_URI_FORMAT = "market://details?%s";

    private static final Pattern GOOGLE_PLAY_PATTERN = Pattern
            .compile("(market|play).(google|android).com.*?\\?([^$]*)");

    private String transformAdUri(String adUri) {
        // convert a Google Play app-store URI (e.g. play.google.com/...) to its corresponding
        // market:// URI, so that we can force the app-store to launch and bypass the
        // default web launching behavior.
        Matcher m = GOOGLE_PLAY_PATTERN.matcher(adUri);

        if (m.find()) {
            // pull out everything after the questionmark
            // e.g. http://play.google.com/store/apps/details?id=app.id will return id=app.id
            adUri = String.format(MARKET_URI_FORMAT, m.group(3));
        }

        return adUri;
    }
}
