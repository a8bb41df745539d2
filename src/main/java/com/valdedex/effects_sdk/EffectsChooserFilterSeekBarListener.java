/*
 * Feeds the seek bar's value into the selected filter and reapplies that filter on every change.
 * Only one setting is written per move, chosen in the order scale, angle, intensity. While a drag
 * is in progress showImageProgress is false, which the filter callback reads to hold back
 * activating the image layer.
 */
package com.valdedex.effects_sdk;

import android.widget.SeekBar;

  class EffectsChooserFilterSeekBarListener implements SeekBar.OnSeekBarChangeListener {
      final EffectsChooserActivity activity;

      EffectsChooserFilterSeekBarListener(EffectsChooserActivity paramEffectsChooserActivity) {
          activity = paramEffectsChooserActivity;
      }

      public void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean) {
          if (activity.mSelectedFilterButton != null) {
            ImageFilter localObject = activity.mSelectedFilterButton.mFilter;

              // Example: a filter that has both a scale and an intensity gets only its scale set
              // to the progress value.
              if (((ImageFilter)localObject).hasScale()) {
                  ((ImageFilter)localObject).setScale(paramInt);
              }
              else if (((ImageFilter)localObject).hasAngle()) {
                  ((ImageFilter)localObject).setAngle(paramInt);
              } else if (((ImageFilter)localObject).hasIntensity()) {
                  ((ImageFilter)localObject).setIntensity(paramInt);
            }

            // Runs on every progress change, including ones not made by the user, and also when
            // the filter has none of the three settings.
            activity.applyFilter(activity.mSelectedFilterButton);
        }
    }

    public void onStartTrackingTouch(SeekBar paramSeekBar) {
        activity.showImageProgress = false;
    }

    public void onStopTrackingTouch(SeekBar paramSeekBar) {
        activity.showImageProgress = true;
    }
}
