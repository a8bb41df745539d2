/*
 * Shows the service's shared toast. It is posted to the service handler so the toast appears on
 * that handler's looper thread, not on a pool thread.
 */
package uk.co.senab.blueNotify.services;

final class FacebookRequestService$11 implements Runnable {
	FacebookRequestService$11(FacebookRequestService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		service.toast.show();
	}

	final FacebookRequestService service;
}
