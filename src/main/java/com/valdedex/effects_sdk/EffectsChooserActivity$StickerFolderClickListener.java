package com.valdedex.effects_sdk;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * Select a sticker pack from Tray 1 and open it with an animation.
 */
class EffectsChooserActivity$StickerFolderClickListener implements View.OnClickListener {
    private final EffectsChooserActivity eca;

    EffectsChooserActivity$StickerFolderClickListener(EffectsChooserActivity effectsChooserActivity) {
        eca = effectsChooserActivity;
    }

    @Override
    public void onClick(View v) {
        Pack pack = (Pack) v.getTag();

        // There are three states. A fully downloaded pack opens its tray, and an undownloaded pack
        // opens the store. A pack whose assets are still pending only shows a toast.
        if (pack.downloaded && pack.assetsDownloaded) {
            // The pack is downloaded, open the correct tray.
            LinearLayout tray = eca.stickerLayouts.get(pack.name);
            // A downloaded pack with no registered tray is ignored.
            if (tray != null) {
                // Now trigger the animated showing of the tray.
                eca.showSlidingTray(tray);
            }
        }
        else if (!pack.downloaded) {
            // This pack is not downloaded, we need to launch the store!
            eca.launchStore(pack);
        }
        else {
            Toast.makeText(eca, "Sticker pack is downloading...", Toast.LENGTH_SHORT).show();
        }
    }
}
