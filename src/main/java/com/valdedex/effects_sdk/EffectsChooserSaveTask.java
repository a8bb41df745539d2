/*
 * Saves the edited image. onPreExecute shows a saving dialog, records the image view's position
 * and scale, and hides the editing UI. doBackground swaps in the full-size SourceBitmap and maps
 * the image view and each text layer from screen to full-size coordinates. If a filter is selected
 * it is applied again at full size and its callback finishes the save. Otherwise onPostExecute
 * finishes it, and a filter failure cancels the activity instead.
 */
package com.valdedex.effects_sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.view.View;

  class EffectsChooserSaveTask extends AbstractAsync {
      final EffectsChooserActivity activity;

      EffectsChooserSaveTask(EffectsChooserActivity paramEffectsChooserActivity) {
          activity = paramEffectsChooserActivity;
      }

      /**
       * Image view position and scale as they were on screen, captured before any resizing so text
       * layers can be shifted back relative to the image.
       */
      int oldTopPos;
      float oldScale;
      int oldLeftPos;
      ProgressDialog dialog;

      /**
       * The dialog stays up until a finishing path or the failure path dismisses it.
       */
      protected void onPreExecute() {
        this.dialog = new ProgressDialog(activity);
        this.dialog.setMessage(this.activity.getString(R.string.saving));
        this.dialog.show();

        oldLeftPos = this.activity.mImageView.getLeftPosition();
        oldTopPos = this.activity.mImageView.getTopPosition();
        oldScale = this.activity.mImageView.getScale();

        // Hides the trash, progress and seek bar and clears all selections so no editing controls
        // are drawn into the saved image.
        this.activity.trashLayout.setVisibility(View.GONE);
        this.activity.mProgressBar.setVisibility(View.GONE);
        this.activity.funHouseSeekBar.setVisibility(View.GONE);
              this.activity.mImageView.setAllSelected(false);
              this.activity.dragLayout.setAllSelected(false);
              this.activity.mTextContainerView.setAllSelected(false);
        this.activity.dragLayout.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void doBackground() {

          // Example: an original 3000 wide shown at 1000 gives widthRatio 3.0. These ratios are
          // kept only when SourceBitmap is null; otherwise they are recomputed below.
          activity.widthRatio = (float) activity.originalBitmapWidth / (float) activity.scaledImageWidth;
          activity.heightRatio = (float) activity.originalBitmapHeight / (float) activity.scaledImageHeight;

        Bitmap previousScaledBitmap = activity.mDisplayBitmap;
          // SourceBitmap is a static field of the activity holding the full-size image.
          activity.mDisplayBitmap = EffectsChooserActivity.SourceBitmap;

        if (activity.mDisplayBitmap != null) {
              // The screen-size bitmap is recycled only once a replacement exists, and must not be
              // drawn after this.
              if (previousScaledBitmap != null) {
                  previousScaledBitmap.recycle();
              }
              this.activity.mImageView.setImageBitmap(this.activity.mDisplayBitmap);

              // The ratios must be computed before scaledImageWidth and scaledImageHeight are
              // overwritten just below, or both would come out as 1.
              activity.widthRatio = (float) this.activity.mDisplayBitmap.getWidth() / (float) activity.scaledImageWidth;
              activity.heightRatio = (float) this.activity.mDisplayBitmap.getHeight() / (float) activity.scaledImageHeight;

                activity.scaledImageWidth = this.activity.mDisplayBitmap.getWidth();
                activity.scaledImageHeight = this.activity.mDisplayBitmap.getHeight();

              // The full-size bitmap is placed at the origin, and the drag bounds match its size
              // exactly.
              this.activity.mImageView.setPosition(0, 0);
              this.activity.mImageView.setDragWidth(this.activity.scaledImageWidth);
              this.activity.mImageView.setDragHeight(this.activity.scaledImageHeight);
              // Reapplies the scale recorded in onPreExecute.
              this.activity.mImageView.forceScale(this.oldScale);

              this.activity.mImageView.setChildXScale(this.activity.widthRatio);
              this.activity.mImageView.setChildYScale(this.activity.heightRatio);


              // map every text layer from screen coordinates to full-size image coordinates
              activity.mTextContainerView.applyFunctionToLayers(new LayerView.ApplyFunction() {
                  public void apply(DragImage paramDragImage) {
                  }

                  public void apply(final DragText paramDragText) {
                      // Text positions are made relative to the image first, then multiplied.
                      // Example: text at (400, 500), image at (0, 345), ratio 3 gives (400, 155),
                      // then (1200, 465).
                      paramDragText.addPosition(-oldLeftPos, -oldTopPos);
                      paramDragText.setPosition((int) (paramDragText.getLeftPosition() * activity.widthRatio), (int) (paramDragText.getTopPosition() * activity.heightRatio));
                      paramDragText.setComposeWidth(activity.scaledImageWidth);
                      paramDragText.setComposeHeight(activity.scaledImageHeight);
                      paramDragText.setXScale(paramDragText.getXScale() * activity.widthRatio);
                      paramDragText.setYScale(paramDragText.getYScale() * activity.heightRatio);
                      // Text size follows the height ratio only.
                      paramDragText.setTextScale(paramDragText.getTextScale() * activity.heightRatio);

                      // updateScale is posted to the UI thread instead of being called here.
                      activity.runOnUiThread(new Runnable() {
                          public void run() {
                              paramDragText.updateScale();
                          }
                      });
                  }
              });
          }


        // The filter string is the first parameter added.
        addParam(this.activity.createFilterString());

        // Any border is stretched over the whole full-size image.
        if (this.activity.currentBorder != null) {
              this.activity.currentBorder.setPosition(0, 0);
              this.activity.currentBorder.setDragWidth(this.activity.scaledImageWidth);
              this.activity.currentBorder.setDragHeight(this.activity.scaledImageHeight);
          }

          activity.mTextContainerView.setDragWidth(this.activity.scaledImageWidth);
          activity.mTextContainerView.setDragHeight(this.activity.scaledImageHeight);

        // With a filter selected, the filter's callback finishes the save, so false tells
        // onPostExecute not to.
        if (this.activity.mSelectedFilterButton != null) {
              addParam(false);

              // Passes the larger side, e.g. 3000 for a 3000x2000 image.
              this.activity.mSelectedFilterButton.mFilter.apply(this.activity.mScaledInput, null, Math.max(this.activity.scaledImageWidth, this.activity.scaledImageHeight), new ImageFilter.Callback() {
                  public void onFilterDone(final Bitmap bitmap, Object paramObject) {
                      final Bitmap previousScaledBitmap = activity.mDisplayBitmap;

                      if (bitmap != null && activity.mImageView != null) {
                          // If the bitmap or the image view is null, mDisplayBitmap stays
                          // unchanged.
                          activity.mDisplayBitmap = Bitmap.createScaledBitmap(bitmap, activity.scaledImageWidth, activity.scaledImageHeight, true);
                      }

                      activity.runOnUiThread(new Runnable() {
                          public void run() {
                              if (activity.mDisplayBitmap != null) {
                                  // Recycles the previous bitmap only if it is a different object,
                                  // since recycling the bitmap now shown would break drawing.
                                  if (previousScaledBitmap != null && previousScaledBitmap != activity.mDisplayBitmap) {
                                      previousScaledBitmap.recycle();
                                  }

                                  activity.mImageView.setImageBitmap(activity.mDisplayBitmap);
                              }

                              // Completion path for the filtered case.
                              activity.finishSavingAndExit();
                              dialog.dismiss();
                          }
                      });
                  }

                  // Nothing is saved; the dialog closes and the activity ends with
                  // RESULT_CANCELED.
                  public void onFilterFailed(ImageFilter.ACTION_FAILURE_TYPE paramACTION_FAILURE_TYPE) {
                      activity.runOnUiThread(new Runnable() {
                          public void run() {
                              dialog.dismiss();
                              activity.setResult(Activity.RESULT_CANCELED);
                              activity.finish();
                          }
                      });
                  }
              });
          } else {
            // With no filter pending, onPostExecute finishes saving.
            addParam(true);
        }
    }

    /**
     * Does nothing when a filter is pending, because that filter's callback finishes instead.
     */
    protected void onPostExecute(Void result) {
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                // param 1 is true when no filter is pending and saving can finish right away
                if ((boolean) getParam(1)) {
                    activity.finishSavingAndExit();
                    dialog.dismiss();
                }
            }
        });
    }
}
