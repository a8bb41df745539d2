/*
 * Deferred like or unlike of the item named by query. It reads the service's client when get runs
 * on the pool, so it uses whichever account is current then.
 */
package uk.co.senab.blueNotify.services;

final class FacebookRequestService$10 implements Provider {
	FacebookRequestService$10(FacebookRequestService service, String query,
			boolean flag) {
		this.service = service;
		this.query = query;
		this.flag = flag;
	}

	@Override
	public final Object get() {
		return service.client.setLiked(query, flag);
	}

	final FacebookRequestService service;
	final String query;
	final boolean flag;
}
