package com.obderen.request;

/**
 * A request for the AppWall gallery: the site, the server, the browser's user agent and the device parameters.
 */
public final class AdRequest {
	/**
	 * Read directly by RequestUrlBuilder in this package.
	 */
	final int siteId;
	final String serverUrl;
	final String userAgent;
	/**
	 * Its entries follow siteId and userAgent in the query, in insertion order.
	 */
	final RequestParams params;

	public AdRequest(int siteId, String serverUrl, String userAgent, RequestParams params) {
		this.siteId = siteId;
		this.serverUrl = serverUrl;
		this.userAgent = userAgent;
		this.params = params;
	}
}
