/*
 * Stand-in for the Facebook Android SDK's FbDialog (the app's fork): a dialog holding a WebView on a Facebook page.
 * The page's loads go to the listener (SimpleDialogListener's hooks); a redirect to fbconnect://success ends it.
 */
package com.facebook.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class FbDialog extends Dialog {

	private final String url;
	private final Facebook.DialogListener listener;
	private final WebView webView;
	private ProgressDialog spinner;
	private boolean fullSize;

	public FbDialog(Context context, String url, Facebook.DialogListener listener) {
		super(context);
		this.url = url;
		this.listener = listener;
		spinner = new ProgressDialog(context);
		spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		spinner.setMessage("Loading...");
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new Client());
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				FbDialog.this.listener.onCancel();
			}
		});
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (FbDialog.this.listener instanceof Facebook.SimpleDialogListener) {
					((Facebook.SimpleDialogListener) FbDialog.this.listener).onDialogDismissed();
				}
			}
		});
	}

	/** Shows no loading spinner. */
	public void a() {
		spinner = null;
	}

	/** Shows no title. */
	public void b() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/** Fills the screen. */
	public void c() {
		fullSize = true;
	}

	/** Sets the WebView's user agent. */
	public void a(String userAgent) {
		webView.getSettings().setUserAgentString(userAgent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (fullSize) {
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		webView.loadUrl(url);
	}

	private final class Client extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith(Facebook.REDIRECT_URI)) {
				new Facebook("").complete(url, listener);
				dismiss();
				return true;
			}
			// Any other URL loads inside this WebView, unlike the SDK's FbDialog, which keeps only
			// its dialog pages there and opens other links in the browser.
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The WebView's error code is dropped and the failing URL is folded into the message,
			// unlike the SDK, which passes both to DialogError separately.
			listener.onError(new DialogError(description + " (" + failingUrl + ")"));
			dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (listener instanceof Facebook.SimpleDialogListener) {
				((Facebook.SimpleDialogListener) listener).onDialogPageStarted(FbDialog.this, view, url);
			}
			if (spinner != null && isShowing()) {
				spinner.show();
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (listener instanceof Facebook.SimpleDialogListener) {
				((Facebook.SimpleDialogListener) listener).onDialogPageFinished(FbDialog.this, view, url);
			}
			if (spinner != null && spinner.isShowing()) {
				spinner.dismiss();
			}
		}
	}
}
