/*
 * Runs a MessageDialog's embedded WebView through the host field. Link clicks open in an external
 * viewer and close the dialog. Load errors also close it. When pluginsEnabled is set, page loads
 * show and hide the host's loading dialog. The web view and close button appear only after a page
 * finishes.
 */
package com.cysario.oms;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class LegacyWebViewClient extends WebViewClient {
    LegacyWebViewClient(MessageDialog dialog) {
        host = dialog;
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Starts false so that a failed launch, such as no app handling the URL, lets the WebView
        // load the URL itself. Only a successful startActivity dismisses the dialog and returns
        // true.
        boolean stopLoading = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            host.getContext().startActivity(intent);
            MessageDialog.dismissDialog(host);
            stopLoading = true;
        } catch (Exception e) {
        }
        return stopLoading;
    }
    
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        MessageDialog.dismissDialog(host);
    }
    
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (host.pluginsEnabled) {
            try {
                host.loadingDialog.show();
            } catch (Exception e) {
				e.printStackTrace();
            }
        }
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (host.pluginsEnabled) {
            try {
                host.loadingDialog.dismiss();
            } catch (Exception e) {
				e.printStackTrace();
            }
        }
        
        host.webView.setVisibility(View.VISIBLE);
        host.closeButton.setVisibility(View.VISIBLE);
    }
    
    final MessageDialog host;
}
