package uk.co.senab.blueNotify.activity;

/**
 * Licence-check callback for the map activity; nothing is done once the activity is finishing.
 */
final class LicenseCallback implements com.android.vending.licensing.i {
    final FPlusMapActivity activity;

    private LicenseCallback(FPlusMapActivity activity) {
        this.activity = activity;
    }

    // The extra argument only makes this constructor reachable from the activity; it is ignored.
    LicenseCallback(FPlusMapActivity activity, byte b) {
        this(activity);
    }

    @Override
    public final void a() {
        if (activity.isFinishing()) return;
    }

    @Override
    public final void b() {
        if (!activity.isFinishing()) {
            // Only b() acts, and only while the activity is still running.
            FPlusMapActivity.access$2900(activity);
        }
    }

    @Override
    public final void c() {
        if (activity.isFinishing()) return;
    }
}
