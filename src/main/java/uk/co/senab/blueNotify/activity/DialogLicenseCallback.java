/*
 * Implements the com.android.vending.licensing interface i for FPlusDialogFragmentActivity. Its b
 * method calls FPlusDialogFragmentActivity.access$2900 on the held activity unless that activity
 * is already finishing.
 */
package uk.co.senab.blueNotify.activity;

final class DialogLicenseCallback implements com.android.vending.licensing.i {
	final FPlusDialogFragmentActivity activity;

	@Override
	public final void a() {
		if(activity.isFinishing()) {
        }
	}

	@Override
	public final void b() {
		if(!activity.isFinishing()) {
            FPlusDialogFragmentActivity.access$2900(activity);
        }
	}

	@Override
	public final void c() {
		if(activity.isFinishing()) {
            return;
        }
	}

	private DialogLicenseCallback(FPlusDialogFragmentActivity dialogFrag) {
		activity = dialogFrag;
	}

	/**
	 * Delegates to the private constructor; the byte argument takes no part.
	 */
	DialogLicenseCallback(FPlusDialogFragmentActivity frag1, byte byte0) {
		this(frag1);
	}
}
