package uk.co.senab.blueNotify.platform;

import android.view.ViewTreeObserver;

import com.platform.compat.os.AndroidVersion;

@SuppressWarnings("deprecation")
public class SDK16 {

    public static void removeOnGlobalLayoutListener(ViewTreeObserver viewTreeObserver,
            ViewTreeObserver.OnGlobalLayoutListener victim) {
        if (AndroidVersion.SDK_INT >= 16) {
            viewTreeObserver.removeOnGlobalLayoutListener(victim);
        } else {
            viewTreeObserver.removeGlobalOnLayoutListener(victim);
        }
    }
}
