/*
 * Adds a sticker when a sticker thumbnail is tapped. The view's Item tag gives the pack and URL,
 * and the asset file is decoded. On success, the item is recorded in the activity's sticker list
 * and a 200 by 200 draggable image carrying the file path and item is passed to addSticker.
 */
package com.valdedex.effects_sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import java.io.File;

/**
 * When a sticker is selected, add it to the view.
 */
class EffectsChooserActivity$StickerClickListener implements View.OnClickListener {
    private final EffectsChooserActivity eca;

    EffectsChooserActivity$StickerClickListener(EffectsChooserActivity effectsChooserActivity) {
        eca = effectsChooserActivity;
    }

    @Override
    public void onClick(View v) {
        Item stickerItem = (Item) v.getTag();

        File assetFile = EffectsAssetManager.getInstance().assetFileFromUri(stickerItem.pack,
                Uri.parse(stickerItem.url));

        String imagePath = assetFile.getAbsolutePath();
        Bitmap stickerImage = BitmapFactory.decodeFile(imagePath);
        // If decoding fails nothing is recorded, so currentStickers lists only stickers that got a
        // view.
        if (stickerImage != null) {

            eca.currentStickers.add(stickerItem);

            DragImage stickerView = new DragImage(eca);

            stickerView.setImageBitmap(stickerImage);

            stickerView.setName(stickerItem.name);
            // The plain tag holds the file path and the keyed tag holds the Item, so the view
            // carries both.
            stickerView.setTag(assetFile.getAbsolutePath());

            stickerView.setTag(R.id.item_key, stickerItem);
            stickerView.setDragHeight(200);
            stickerView.setDragWidth(200);

            eca.addSticker(stickerView);
        }
    }
}
