/*
 * On a load error, replaces the web view's content with the error HTML from string resources. The
 * drawable resource folder is the base URL, so relative references in that HTML resolve against
 * app drawables.
 */
package com.valdedex.effects_sdk;

import android.webkit.WebView;
import android.webkit.WebViewClient;

// Shows a local error page if the store page fails to load.
class EffectsStoreActivity$EffectsWebViewClient extends WebViewClient {

    final EffectsStoreActivity store;

    EffectsStoreActivity$EffectsWebViewClient(EffectsStoreActivity store) {
        this.store = store;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        view.loadDataWithBaseURL("file:///android_res/drawable/",
                store.getResources().getString(R.string.effects_store_error_html), "text/html", "utf-8", null);
    }

}
