/*
 * Forwards each received broadcast intent to onAccountChanged of a FacebookRequestService that is
 * held only weakly, so the receiver never keeps the service alive and ignores broadcasts once the
 * service has been collected.
 */
package uk.co.senab.blueNotify.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

final class FacebookRequestReceiver extends BroadcastReceiver {

	WeakReference<FacebookRequestService> s;

	public FacebookRequestReceiver(FacebookRequestService service) {
		s = new WeakReference<FacebookRequestService>(service);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		FacebookRequestService service = s.get();
		if (service != null) {
			service.onAccountChanged(intent);
		}
	}
}
