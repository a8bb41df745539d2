/*
 * Deferred wall fetch for query, continuing from the after cursor. get returns the client's
 * getWall result when the pool runs it.
 */
package uk.co.senab.blueNotify.services;

final class FacebookRequestService$9 implements Provider {
	FacebookRequestService$9(FacebookRequestService service, boolean flag,
			String query, String after) {
		this.service = service;
		this.flag = flag;
		this.query = query;
		this.after = after;
	}

	@Override
	public final Object get() {
		return service.client.getWall(query, after);
	}
	final boolean flag;
	final String query;
	final String after;
	final FacebookRequestService service;
}
