/*
 * Deferred read of the stored stream page; it needs no arguments beyond the service's current
 * client.
 */
package uk.co.senab.blueNotify.services;

final class FacebookRequestService$7 implements Provider {
	FacebookRequestService$7(FacebookRequestService service) {
		this.service = service;
	}

	@Override
	public final Object get() {
		return service.client.getStoredStreamPage();
	}

	final FacebookRequestService service;
}
