/*
 * Removes a global layout listener from a ViewTreeObserver, picking the method by runtime API
 * level.
 */
package uk.co.senab.blueNotify.platform;

import android.os.Build;
import android.view.ViewTreeObserver;


@SuppressWarnings("deprecation")
public class SDK16 {

    public static void removeOnGlobalLayoutListener(ViewTreeObserver viewTreeObserver,
            ViewTreeObserver.OnGlobalLayoutListener victim) {
        // API 16 and above use the newer method name; earlier levels fall back to the deprecated
        // one.
        if (Build.VERSION.SDK_INT >= 16) {
            viewTreeObserver.removeOnGlobalLayoutListener(victim);
        } else {
            viewTreeObserver.removeGlobalOnLayoutListener(victim);
        }
    }
}
