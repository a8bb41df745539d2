/*
 * Empty abstract base receiver that adds no behavior to BroadcastReceiver.
 */
package uk.co.senab.blueNotify.receivers;

import android.content.BroadcastReceiver;

public abstract class FPlusBroadcastReceiver extends BroadcastReceiver {
}
