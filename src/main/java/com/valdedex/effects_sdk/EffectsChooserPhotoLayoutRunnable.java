/*
 * Lays out the editing area from its parent's measured size, which is 0 until Android has measured
 * the view. It loads the photo scaled to that area and centers the image view in it. It gives the
 * text container and drag layout the same size, then builds a square thumbnail from mDisplayBitmap
 * and adds buttons for the "filterpacks" packs.
 */
package com.valdedex.effects_sdk;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

  class EffectsChooserPhotoLayoutRunnable implements Runnable {
      final EffectsChooserActivity activity;

      EffectsChooserPhotoLayoutRunnable(EffectsChooserActivity paramEffectsChooserActivity) {
          activity = paramEffectsChooserActivity;
      }

      public void run() {
          activity.dragLayoutWidth = activity.dragLayoutParent.getMeasuredWidth();
          activity.dragLayoutHeight = activity.dragLayoutParent.getMeasuredHeight();

          // Everything below reads scaledImageWidth, scaledImageHeight and mDisplayBitmap after
          // this call.
          activity.loadScaledPhoto(activity.dragLayoutWidth, activity.dragLayoutHeight);

          FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
          params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
          params.width = activity.dragLayoutWidth;
          params.height = activity.dragLayoutHeight;

          FrameLayout.LayoutParams seekParams = (FrameLayout.LayoutParams) activity.funHouseSeekBar.getLayoutParams();
          seekParams.bottomMargin = 5;

          activity.mImageView.setDragWidth(activity.scaledImageWidth);
          activity.mImageView.setDragHeight(activity.scaledImageHeight);

          // center the image inside the drag area
          int imageLeftPos = Math.max(0, (activity.dragLayoutWidth - activity.scaledImageWidth) / 2);
          // Example: a 1080x1500 area and a 1080x810 image give left 0 and top (1500-810)/2 = 345.
          // Math.max keeps each offset at 0 when the image is larger than the area.
          int imageTopPos = Math.max(0, ((activity.dragLayoutHeight - activity.scaledImageHeight) / 2));

          activity.mImageView.setPosition(imageLeftPos, imageTopPos);


          activity.mTextContainerView.setDragWidth(activity.dragLayoutWidth);
          activity.mTextContainerView.setDragHeight(activity.dragLayoutHeight);

          activity.dragLayout.invalidate();

          // Sizes the drag layout to exactly its parent's measured area.
          ViewGroup.LayoutParams dragLayoutParams = activity.dragLayout.getLayoutParams();
          dragLayoutParams.width = activity.dragLayoutWidth;
          dragLayoutParams.height = activity.dragLayoutHeight;
          activity.dragLayout.setLayoutParams(dragLayoutParams);
          activity.dragLayout.invalidate();

          activity.mThumbSize = ImageUtils.convertDpToPixel(64.0F, activity);
          // The thumbnail is a square mThumbSize pixels on each side, made from 64 dp, so
          // mDisplayBitmap must be non-null here.
          activity.mThumbBitmap = Bitmap.createScaledBitmap(activity.mDisplayBitmap, activity.mThumbSize, activity.mThumbSize, true);

          ManifestManager manager = ManifestManager.getInstance();
          activity.addFilterButtons(manager.getPacksByType("filterpacks"));
    }
}
