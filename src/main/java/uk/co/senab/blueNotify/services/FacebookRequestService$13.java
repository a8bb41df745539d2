/*
 * Deferred delete of the single item identified by query. get returns the client's deleteItem
 * result when the pool runs it.
 */
package uk.co.senab.blueNotify.services;

final class FacebookRequestService$13 implements Provider {
	FacebookRequestService$13(FacebookRequestService service, String query) {
		this.service = service;
		this.query = query;
	}

	@Override
	public final Object get() {
		return service.client.deleteItem(query);
	}
	final FacebookRequestService service;
	final String query;
}
