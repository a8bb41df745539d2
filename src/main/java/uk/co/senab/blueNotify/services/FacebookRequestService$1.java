/*
 * Calls stopSelf on the service when run; onUnbind posts it 20 seconds after the last unbind, and
 * onBind cancels it.
 */
package uk.co.senab.blueNotify.services;

final class FacebookRequestService$1 implements Runnable {
	FacebookRequestService$1(FacebookRequestService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		service.stopSelf();
	}
	final FacebookRequestService service;
}
