/*
 * Keeps the inherited dialog handling and adds a rule for SSL errors: each one is logged and the
 * load is cancelled.
 */
package com.cysario.oms;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

final class ModernWebViewClient extends LegacyWebViewClient {
    public ModernWebViewClient(MessageDialog dialog) {
        super(dialog);
        host2 = dialog;
    }
    
    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        OmsLog.log("FroyoFbWebViewClient, onReceivedSslError - cancelling...");
        // Cancelling stops the page instead of going on despite the error.
        handler.cancel();
    }
    
    final MessageDialog host2;
}
