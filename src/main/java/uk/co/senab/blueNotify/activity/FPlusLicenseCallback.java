/*
 * Callback for FPlusActivity implementing the com.android.vending.licensing interface i. Its b
 * method calls FPlusActivity.access$2900 with the held activity, but only while that activity is
 * not finishing.
 */
package uk.co.senab.blueNotify.activity;

final class FPlusLicenseCallback implements com.android.vending.licensing.i {
	final FPlusActivity activity;

	@Override
	public final void a() {
		if(activity.isFinishing()) {
        }
	}

	@Override
	public final void b() {
		if(!activity.isFinishing()) {
            FPlusActivity.access$2900(activity);
        }
	}

	@Override
	public final void c() {
		if(activity.isFinishing()) {
            return;
        }
	}

	private FPlusLicenseCallback(FPlusActivity activity1) {
		activity = activity1;
	}

	/**
	 * Delegates to the private constructor; byte0 is not used.
	 */
	FPlusLicenseCallback(FPlusActivity activity1, byte byte0) {
		this(activity1);
	}
}
