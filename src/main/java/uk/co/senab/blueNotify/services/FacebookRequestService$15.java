/*
 * Deferred comment load for the object in query, continuing from the after cursor. A null after is
 * passed to the client as is.
 */
package uk.co.senab.blueNotify.services;

final class FacebookRequestService$15 implements Provider {
	FacebookRequestService$15(FacebookRequestService service, String query,
			String after) {
		this.service = service;
		this.query = query;
		this.after = after;
	}

	@Override
	public final Object get() {
		return service.client.getComments(query, after);
	}

	final FacebookRequestService service;
	final String query;
	final String after;
}
