/*
 * Deferred likes lookup for the id in query. It returns the client's getLikes map when the pool
 * runs it.
 */
package uk.co.senab.blueNotify.services;

final class FacebookRequestService$4 implements Provider {
	FacebookRequestService$4(FacebookRequestService service, String query) {
		this.service = service;
		this.query = query;
	}

	@Override
	public final Object get() {
		return service.client.getLikes(query);
	}
	final String query;
	final FacebookRequestService service;
}
