/*
 * Static wrappers that forward system UI visibility get and set calls to a View, and switch the
 * view to a software rendering layer.
 */
package uk.co.senab.blueNotify.platform;

import android.view.View;

@SuppressWarnings("deprecation")
public class SDK11 {

    public static void setSystemUiVisibility(View view, int visibility) {
        view.setSystemUiVisibility(visibility);
    }

    public static int getSystemUiVisibility(View view) {
        return view.getSystemUiVisibility();
    }

    public static void disableHWAcceleration(View view) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
}
