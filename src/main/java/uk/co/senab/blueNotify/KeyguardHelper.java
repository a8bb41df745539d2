/*
 * Keeps a single process-wide keyguard lock. disableKeyguard creates and disables it only when
 * none is held, and reenableKeyguard re-enables and clears it, so repeated disable calls need just
 * one reenable. Both methods are synchronized on the class and swallow errors from the platform
 * calls.
 */
package uk.co.senab.blueNotify;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

public final class KeyguardHelper {

	private static PowerManager.WakeLock wakeLock = null;
	private static KeyguardManager.KeyguardLock keyguardLock = null;

	public synchronized static void disableKeyguard(Context context) {
		if (keyguardLock == null) {
			keyguardLock = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE))
					.newKeyguardLock("Flow");
			try {
				keyguardLock.disableKeyguard();
			} catch (Exception e) {
				// Swallow any errors
			}
		}
	}

	public synchronized static void reenableKeyguard() {
		if (keyguardLock != null) {
			try {
				keyguardLock.reenableKeyguard();
			} catch (Exception e) {
				// Swallow any errors
			}
			keyguardLock = null;
		}
	}

}
