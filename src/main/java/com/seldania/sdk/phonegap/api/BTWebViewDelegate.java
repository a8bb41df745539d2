/*
 * Wraps a WebView for one ad template. The host sets whether the header shows, then calls
 * onInitializationComplete with the params file; that builds the app wall or banner URL, fetches
 * the page in the background and loads it with that URL as its base. Any link the page navigates
 * to goes to LoadAdClickUriTask with the view's user agent instead of loading in the view, and the
 * page's script reaches HttpPlugin through a bridge named HttpPlugin.
 */
package com.seldania.sdk.phonegap.api;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seldania.sdk.EnvironmentInfo;
import com.seldania.sdk.LoadAdClickUriTask;
import com.seldania.sdk.LoadAdPageTask;
import com.seldania.sdk.UrlBuilder;
import com.seldania.sdk.params.ParamsFile;
import com.seldania.sdk.phonegap.HttpPlugin;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Hosts one ad page (the app wall or a banner) in a WebView: loads it once the params file is known, opens a
 * clicked ad through its redirects, and answers the page's HttpPlugin calls.
 */
public class BTWebViewDelegate {

    public enum Template {
        APP_WALL, BANNER
    }

    private final UrlBuilder urlBuilder;
    private final Template template;
    private final WebView appView;
    /**
     * Read only when onInitializationComplete builds the app wall URL, so it must be set before
     * that call to take effect.
     */
    private boolean headerShown = true;

    public BTWebViewDelegate(Activity activity, UrlBuilder urlBuilder, final EnvironmentInfo envInfo, Template template) {
        this.urlBuilder = urlBuilder;
        this.template = template;
        appView = new WebView(activity);
        appView.getSettings().setJavaScriptEnabled(true);
        appView.addJavascriptInterface(new HttpPluginBridge(), "HttpPlugin");
        appView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                new LoadAdClickUriTask(url, view.getSettings().getUserAgentString(), envInfo).execute();
                // Returning true keeps every link, http or not, out of this view.
                return true;
            }
        });
    }

    public WebView getAppView() {
        return appView;
    }

    public void setHeaderShown(boolean headerShown) {
        this.headerShown = headerShown;
    }

    public void onInitializationComplete(ParamsFile paramsFile) {
        final String url = template == Template.APP_WALL ? urlBuilder.getAppWallUrl(paramsFile, headerShown)
                : urlBuilder.getBannerUrl(paramsFile);
        new LoadAdPageTask(url, appView.getSettings().getUserAgentString(), new LoadAdPageTask.CompletionListener() {
            public void onAdPageLoaded(String adPageContent) {
                // A null page is not loaded, and a failed load has no effect, so the view stays as
                // it was.
                if (adPageContent != null) {
                    appView.loadDataWithBaseURL(url, adPageContent, "text/html", "utf-8", null);
                }
            }

            public void onAdPageFailedToLoad(int errorCode, String message) {
            }
        }).execute();
    }

    final class HttpPluginBridge {
        @JavascriptInterface
        public String exec(String action, String args) throws JSONException {
            // The script passes the action and a JSON array string and gets back the plugin's
            // result as a JSON string, with no callback id; a malformed array throws JSONException
            // to the caller.
            return new HttpPlugin().execute(action, new JSONArray(args), null).getJSONString();
        }
    }
}
