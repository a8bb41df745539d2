/*
 * Deferred load of one event by id. get returns whatever the client's getEvent yields when the
 * pool runs it.
 */
package uk.co.senab.blueNotify.services;

final class FacebookRequestService$16 implements Provider {
	FacebookRequestService$16(FacebookRequestService service, String query) {
		this.service = service;
		this.query = query;
	}

	@Override
	public final Object get() {
		return service.client.getEvent(query);
	}
	final String query;
	final FacebookRequestService service;
}
