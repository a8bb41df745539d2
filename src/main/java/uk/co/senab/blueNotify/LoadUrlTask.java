/*
 * Runnable posted by LoginDialogClient that loads the subclass-built URL into the WebView, then
 * marks the owning client as finished.
 */
package uk.co.senab.blueNotify;

import android.webkit.WebView;

final class LoadUrlTask implements Runnable {

	final LoginDialogClient owner;

	private final WebView webView;

	public LoadUrlTask(LoginDialogClient owner, WebView webView) {
		this.owner = owner;
		this.webView = webView;
	}

	@Override
	public final void run() {
		String postUrl = owner.buildLoadUrl(owner.startUrl);
		webView.loadUrl(postUrl);
		owner.finished = true;
	}

}
