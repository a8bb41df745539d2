// Stand-in for Google's licensing library (LVL): LicenseChecker. The licence server can't be had here, so every
// check is refused; no key or setting changes that.
package com.android.vending.licensing;

import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

	/** Asks for the licence; the answer (always a refusal) reaches the callback on the main thread. */
	public void checkAccess(final i callback) {
		// The real checker calls back on a background thread, not the main one.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.b();
			}
		});
	}
}
