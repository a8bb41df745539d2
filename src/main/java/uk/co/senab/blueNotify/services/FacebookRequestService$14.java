/*
 * Deferred album list load for the id in query. flag is passed through unchanged as the client's
 * second argument when get runs on the pool.
 */
package uk.co.senab.blueNotify.services;

final class FacebookRequestService$14 implements Provider {
	FacebookRequestService$14(FacebookRequestService service, String query,
			boolean flag) {
		this.service = service;
		this.query = query;
		this.flag = flag;
	}

	@Override
	public final Object get() {
		return service.client.getAlbums(query, flag);
	}
	final FacebookRequestService service;
	final String query;
	final boolean flag;
}
