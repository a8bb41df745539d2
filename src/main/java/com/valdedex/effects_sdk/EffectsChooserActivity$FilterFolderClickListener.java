package com.valdedex.effects_sdk;

import android.view.View;
import android.widget.LinearLayout;

// When a filter pack is selected, it is opened and the tray shown.
class EffectsChooserActivity$FilterFolderClickListener implements View.OnClickListener {
    private final EffectsChooserActivity eca;

    EffectsChooserActivity$FilterFolderClickListener(EffectsChooserActivity effectsChooserActivity) {
        eca = effectsChooserActivity;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag != null && tag instanceof String) {
            // String tags are used directly as the filterLayouts key.
            LinearLayout tray = eca.filterLayouts.get(tag);
            if (tray != null) {
                // Now trigger the animated showing of the tray.
                eca.showSlidingTray(tray);
            }

        } else if (tag != null && tag instanceof Pack) {
            Pack pack = (Pack) tag;
            LinearLayout tray = eca.filterLayouts.get(pack.name);

            // A pack with no tray or an empty tray does nothing here. Unlike the border folder, no
            // store is launched.
            if (tray != null && tray.getChildCount() > 0) {
                // Now trigger the animated showing of the tray.
                eca.showSlidingTray(tray);
            }
        }
    }
}
