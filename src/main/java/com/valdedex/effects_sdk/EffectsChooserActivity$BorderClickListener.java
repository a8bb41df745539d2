/*
 * Handles a tap on a border thumbnail. A view tagged with a String clears the current border. A
 * view tagged with an Item has its asset file resolved and decoded, and the path and bitmap go to
 * the activity as the new border. The activity's border fields are the shared state.
 */
package com.valdedex.effects_sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import java.io.File;

/**
 * On selection of a border, display the image from that border at the top of the view and keep track of
 * it.
 */
class EffectsChooserActivity$BorderClickListener implements View.OnClickListener {
    private final EffectsChooserActivity eca;

    EffectsChooserActivity$BorderClickListener(EffectsChooserActivity effectsChooserActivity) {
        eca = effectsChooserActivity;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Any String tag acts as the no-border button. Any other tag is cast to Item below.
        if (tag instanceof String) {
            eca.currentBorderItem = null;
            eca.currentBorder = null;
            eca.resetBorders();
            return;
        }
        Item borderItem = (Item) tag;
        File borderFile = EffectsAssetManager.getInstance().assetFileFromUri(borderItem.pack,
                Uri.parse(borderItem.url));

        String imagePath = borderFile.getAbsolutePath();
        Bitmap borderImage = BitmapFactory.decodeFile(imagePath);
        eca.currentBorderItem = borderItem;

        eca.addBorder(imagePath, borderImage);
        // The manipulation layer is switched on only after a border is added. The no-border branch
        // above leaves it as it was.
        eca.activateImageManipulationLayer(true);
    }
}
