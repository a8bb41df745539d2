/*
 * Fetches the AppWall page on a background task from the URL in the launching intent and shows it
 * in a JavaScript-enabled WebView, using that URL as the base so the page's relative links
 * resolve. Links starting with http stay inside the view; any other link is handed to the system
 * as a view intent. If the fetch fails, the activity closes.
 */
package com.obderen.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Shows the AppWall gallery loaded from the URL AppWall passes. An app's link opens in the market.
 */
public final class DisplayAppWallActivity extends Activity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hardware acceleration is on unless the launching intent turns it off.
		if (getIntent().getBooleanExtra(SdkConstants.APP_WALL_ENABLE_HW_ACCEL_EXTRA, true)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// This also matches https; returning false lets the WebView load the page itself.
				if (url.startsWith("http")) {
					return false;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					SdkLog.warn("com.obderen.sdk", "No activity for AppWall link " + url);
				}
				return true;
			}
		});
		setContentView(webView);
		new LoadWallTask().execute(getIntent().getStringExtra(SdkConstants.APP_WALL_URL_EXTRA));
	}

	private final class LoadWallTask extends AsyncTask<String, Void, String> {
		private String url;

		@Override
		protected String doInBackground(String... urls) {
			url = urls[0];
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				InputStream in = conn.getInputStream();
				try {
					// The \A delimiter makes next() return the whole stream as one token; an empty
					// body throws, which lands in the catch and closes the activity.
					return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
				} finally {
					in.close();
					conn.disconnect();
				}
			} catch (Exception e) {
				SdkLog.error("com.obderen.sdk", "AppWall could not be loaded: " + e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPostExecute(String markup) {
			if (markup != null) {
				webView.loadDataWithBaseURL(url, markup, "text/html", "utf-8", null);
			} else {
				finish();
			}
		}
	}
}
