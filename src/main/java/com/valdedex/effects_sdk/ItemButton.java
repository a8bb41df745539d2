/*
 * Builds a progress button for an item, labelled with the item name only for filter packs. When
 * the pack lacks assets it subscribes to the event bus. On the matching PackDownloaded event it
 * sets the click listener, loads the thumbnail from the downloaded pack file and unsubscribes.
 */
package com.valdedex.effects_sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.squareup.otto.Subscribe;

import java.io.File;

class ItemButton extends ProgressButton {
    public ItemButton(Context context, Item item, View.OnClickListener clickListener) {
        super(context, item.pack.type == Pack.TYPE.FILTERS ? item.name : "", item.pack.product_id,
                item, clickListener);
        setTag(item);

        if (!item.hasAllAssets()) {
            BusProvider.getInstance().register(this);
        }
    }

    @Subscribe
    public void onPackDownloaded(Events.PackDownloaded event) {
        // Events for other packs are ignored and the subscription stays active.
        if (packId.equals(event.packId)) {
            setOnClickListener(clickListener);

            if (buttonData.getThumbUrl() != null) {
                EffectsAssetManager assetManager = EffectsAssetManager.getInstance();
                File f = assetManager.assetFileFromUri(packId, Uri.parse(buttonData.getThumbUrl()));

                Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath());
                imageView.clearAnimation();
                imageView.setImageBitmap(bmp);
            }

            BusProvider.getInstance().unregister(this);
        }
    }
}
