/*
 * Starts saving the final image when next is clicked. The mSavingBitmap flag makes saveFinalBitmap
 * run only once, even when clicks arrive twice.
 */
package com.valdedex.effects_sdk;

import android.view.View;

  class EffectsChooserNextClickListener implements View.OnClickListener {
      final EffectsChooserActivity activity;

      EffectsChooserNextClickListener(EffectsChooserActivity paramEffectsChooserActivity) {
          activity = paramEffectsChooserActivity;
      }

      public void onClick(View paramView) {
        // The button is disabled even when a save is already running.
        activity.findViewById(R.id.next_button).setEnabled(false);
        if (!activity.mSavingBitmap) {
              activity.mSavingBitmap = true;
              activity.saveFinalBitmap();
          }
    }
}
