/*
 * RequestListener that passes errors to FacebookRequestService.handleException and completions to
 * showConnectionToast. It reaches the service only through a weak reference, so a pending request
 * doesn't keep the service alive, and both callbacks do nothing once the service has been
 * collected.
 */
package uk.co.senab.blueNotify.services;

import java.lang.ref.WeakReference;

import uk.co.senab.blueNotify.RequestType;

final class WeakRequestListener implements RequestListener {

	WeakReference<FacebookRequestService> s;

	public WeakRequestListener(FacebookRequestService service) {
		s = new WeakReference<FacebookRequestService>(service);
	}

	@Override
	public final void onError(Throwable t, RequestType r) {
		FacebookRequestService service = s.get();
		if (service != null) {
			FacebookRequestService.handleException(service, t, r);
		}
	}

	@Override
	public final void onComplete() {
		FacebookRequestService service = s.get();
		if (service != null) {
			service.showConnectionToast();
		}
	}
}
