package uk.co.senab.blueNotify.receivers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the install referrer from the market and reports it to the ad network.
 */
public class InstallTrackingReceiver extends FPlusBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The referrer comes in the extras, so a broadcast without extras is ignored.
		if (intent.getExtras() != null) {
			new InstallReferrerTask(this, context).execute(new Bundle[] { intent.getExtras() });
		}
	}
}
