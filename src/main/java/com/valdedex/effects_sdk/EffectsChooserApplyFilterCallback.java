/*
 * Shows the result of an image filter in the activity's image view. onFilterDone scales the
 * filtered bitmap to an imageSize square on the thread that delivers the callback, then posts the
 * view updates to the UI thread. onFilterFailed only clears the applyingFilter flag and hides the
 * progress bar.
 */
package com.valdedex.effects_sdk;

import android.graphics.Bitmap;
import android.view.View;

  class EffectsChooserApplyFilterCallback implements ImageFilter.Callback {
      final EffectsChooserActivity activity;

      EffectsChooserApplyFilterCallback(EffectsChooserActivity paramEffectsChooserActivity) {
          activity = paramEffectsChooserActivity;
      }

      public void onFilterDone(final Bitmap bitmap, Object paramObject) {
          // Both sides are set to imageSize, so a non-square result is stretched into a square.
          activity.mDisplayBitmap = Bitmap.createScaledBitmap(bitmap, activity.imageSize, activity.imageSize, true);
          activity.runOnUiThread(new Runnable() {
              public void run() {
                  activity.applyingFilter = false;
                  activity.mProgressBar.setVisibility(View.GONE);
                  // Falls back to the unscaled bitmap if mDisplayBitmap is null.
                  if (activity.mDisplayBitmap != null) {
                      activity.mImageView.setImageBitmap(activity.mDisplayBitmap);
                  } else {
                      activity.mImageView.setImageBitmap(bitmap);
                  }

                  // showImageProgress is false while the seek bar is being dragged, so the image
                  // layer is only made active once the touch ends.
                  if (activity.showImageProgress) {
                      activity.dragLayout.setActiveLayer(activity.imageLayer);
                  }
              }
          });
    }

    public void onFilterFailed(ImageFilter.ACTION_FAILURE_TYPE paramACTION_FAILURE_TYPE) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                activity.applyingFilter = false;
                activity.mProgressBar.setVisibility(View.GONE);
            }
        });
    }
}
