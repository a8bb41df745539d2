package com.obderen.sdk;

import android.content.Context;
import android.webkit.WebView;

import com.obderen.request.AdRequest;
import com.obderen.request.RequestParams;

/**
 * Create properly configured AdRequests from developer data and the current application context
 * (Android Context).
 */
public final class AdRequestFactory {
	private static String userAgent;
	private static final ParameterBuilder parameterBuilder = new ParameterBuilder();

	/**
	 * Create an AdRequest based on developer and runtime data
	 * 
	 * @param context
	 *            The Context in which the request is being made.
	 * 
	 * @return The request object populated with developer and runtime data.
	 */
	@SuppressWarnings("deprecation")
	public static AdRequest createRequest(Context context) {
		AdRequest request = null;

		// fetch this runtime user agent if needed
		if (userAgent == null) {
			WebView webView = new WebView(context);
			userAgent = webView.getSettings().getUserAgentString();
		}

		// buildParams is static, so the shared instance carries no state.
		RequestParams params = parameterBuilder.buildParams(context);

		request = new AdRequest(AppWall.getInstance().getSiteId(), AppWall.getInstance()
				.getAppwallUrl(), userAgent, params);

		return request;
	}
}
