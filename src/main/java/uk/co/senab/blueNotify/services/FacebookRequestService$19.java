/*
 * Deferred load of friends' recently updated albums. It takes no arguments beyond the service
 * whose client it reads.
 */
package uk.co.senab.blueNotify.services;

final class FacebookRequestService$19 implements Provider {
	FacebookRequestService$19(FacebookRequestService service) {
		this.service = service;
	}

	@Override
	public final Object get() {
		return service.client.getFriendsRecentlyUpdatedAlbums();
	}
	final FacebookRequestService service;
}
