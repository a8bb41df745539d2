package com.obderen.request;

import android.net.Uri;

import java.util.Map;

/**
 * Builds the URL of an AdRequest: the server URL with the site, user agent and parameters in its query.
 */
public final class RequestUrlBuilder {

	public String buildUrl(AdRequest request) {
		// appendQueryParameter encodes each value, so spaces and slashes in the user agent need no
		// escaping here.
		Uri.Builder builder = Uri.parse(request.serverUrl).buildUpon()
				.appendQueryParameter("siteId", String.valueOf(request.siteId))
				.appendQueryParameter("userAgent", request.userAgent);
		// A parameter named siteId or userAgent is appended a second time, not replaced.
		for (Map.Entry<String, String> param : request.params.entrySet()) {
			builder.appendQueryParameter(param.getKey(), param.getValue());
		}
		return builder.build().toString();
	}
}
