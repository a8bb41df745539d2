/*
 * Pack-specific progress button that listens on the shared Otto bus for download events, acting
 * only on those whose packId matches its own. A begin-download event swaps in the spinner and
 * records that it happened. A downloaded event restores clicking and shows the stored thumbnail.
 */
package com.valdedex.effects_sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.squareup.otto.Subscribe;

class PackButton extends ProgressButton {
  private boolean onPackBeginDownloadCalled = false;

  public PackButton(final Context context, final Pack data,
                    final View.OnClickListener clickListener) {
    super(context, data.name, data.product_id, data, clickListener);
    this.setTag(data);
    BusProvider.getInstance().register(this);
  }

  @Subscribe public void onPackDownloaded(final Events.PackDownloaded evt) {
    if (this.packId.equals(evt.packId)) {
      setOnClickListener(clickListener);
      
      if (buttonData.getThumbUrl() != null) {
        final Bitmap second = BitmapFactory.decodeFile(
          EffectsAssetManager
            .getInstance()
            .assetFileFromUri(
                packId, Uri.parse(buttonData.getThumbUrl()))
            .getAbsolutePath());
        this.imageView.clearAnimation();
        this.imageView.setImageBitmap(second);
      }

      // The button stays registered unless the pack auto-downloads or a begin-download event was
      // seen, so later events for this pack still reach it.
      if (((Pack)getTag()).auto_download || this.onPackBeginDownloadCalled) {
        BusProvider.getInstance().unregister(this);
      }
      
    }
  }

  @Subscribe public void onPackBeginDownload(final Events.PackBeginDownload evt) {
    if (this.packId.equals(evt.packId)) {
      // cornerBitmapView exists only after setCornerBitmap has been called.
      if (this.cornerBitmapView != null) {
        this.cornerBitmapView.setImageDrawable(null);
      }
      showProgressContainer();
      onPackBeginDownloadCalled = true;
    }
  }
}
