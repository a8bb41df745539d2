/*
 * Static helper that hands a fixed value to the activity window's setUiOptions.
 */
package uk.co.senab.blueNotify.platform;

import android.app.Activity;

public class SDK14 {

    public static void enableSplitActionbar(Activity activity) {
        activity.getWindow().setUiOptions(1);
    }
}
