/*
 * Deferred load of a group's members, with the group id held in query. get returns the client's
 * getGroupMembers result.
 */
package uk.co.senab.blueNotify.services;

final class FacebookRequestService$3 implements Provider {
	FacebookRequestService$3(FacebookRequestService service, String query) {
		this.service = service;
		this.query = query;
	}

	@Override
	public final Object get() {
		return service.client.getGroupMembers(query);
	}
	final String query;
	final FacebookRequestService service;
}
