package com.valdedex.effects_sdk;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Select a border pack from Tray 1 and open it with an animation.
 */
class EffectsChooserActivity$BorderFolderClickListener implements View.OnClickListener {
    private final EffectsChooserActivity eca;

    EffectsChooserActivity$BorderFolderClickListener(EffectsChooserActivity effectsChooserActivity) {
        eca = effectsChooserActivity;
    }

    @Override
    public void onClick(View v) {
        // String tags name a tray in borderLayouts. The one name equal to normalText, ignoring
        // case, clears the background image instead of opening a tray.
        Object tag = v.getTag();
        if (tag != null && tag instanceof String) {
            String name = (String) tag;
            if (eca.normalText.equalsIgnoreCase(name)) {
                eca.resetBackgroundImage();
            } else {
                LinearLayout tray = eca.borderLayouts.get(name);

                if (tray != null) {
                    // Now trigger the animated showing of the tray.
                    eca.showSlidingTray(tray);
                }
            }

        } else if (tag != null && tag instanceof Pack) {
            Pack pack = (Pack) tag;
            // Pack tags find their tray by pack.name, so that name has to be the key used when
            // borderLayouts was filled.
            LinearLayout tray = eca.borderLayouts.get(pack.name);

            // A pack with no tray or an empty tray opens the store instead of showing nothing.
            if (tray == null || tray.getChildCount() <= 0) {
                // This tray is not populated yet, or the folder is empty, launch the store!
                eca.launchStore(pack);
            } else {
                // Now trigger the animated showing of the tray.
                eca.showSlidingTray(tray);
            }
        }
    }
}
