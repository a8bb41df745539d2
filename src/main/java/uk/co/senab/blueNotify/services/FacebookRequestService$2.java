/*
 * Deferred fetch of the graph object identified by query. flag is passed through as the client's
 * second argument when get runs on the pool.
 */
package uk.co.senab.blueNotify.services;

final class FacebookRequestService$2 implements Provider {
	FacebookRequestService$2(FacebookRequestService service, String query,
			boolean flag) {
		this.service = service;
		this.query = query;
		this.flag = flag;
	}

	@Override
	public final Object get() {
		return service.client.getFacebookObject(query, flag);
	}
	final FacebookRequestService service;
	final String query;
	final boolean flag;
}
