/*
 * Counts taps and opens the developer menu once more than nine have been made. taps is never
 * reset, so every tap from the tenth on opens it again.
 */
package com.valdedex.effects_sdk;

import android.view.View;

  class EffectsChooserDeveloperMenuClickListener implements View.OnClickListener {
      final EffectsChooserActivity activity;

      EffectsChooserDeveloperMenuClickListener(EffectsChooserActivity paramEffectsChooserActivity) {
          activity = paramEffectsChooserActivity;
      }

      private int taps;

      public void onClick(View paramView) {
          ++taps;
          if (taps > 9) {
              DeveloperMenu.show(activity);
          }
    }
}
