/*
 * Deferred news feed page load that passes flag, query, after and category to loadStreamPage in
 * that order. loadStream fills these slots from its refresh, since, until and category arguments.
 */
package uk.co.senab.blueNotify.services;

import uk.co.senab.blueNotify.model.NewsFeedCategory;

final class FacebookRequestService$6 implements Provider {
	FacebookRequestService$6(FacebookRequestService service, boolean flag,
			String query, String after, NewsFeedCategory category) {
		this.service = service;
		this.flag = flag;
		this.query = query;
		this.after = after;
		this.category = category;
	}

	@Override
	public final Object get() {
		return service.client.loadStreamPage(flag, query, after, category);
	}

	final FacebookRequestService service;
	final boolean flag;
	final String query;
	final String after;
	final NewsFeedCategory category;
}
