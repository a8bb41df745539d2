package com.valdedex.effects_sdk;

import android.view.View;

  class EffectsChooserActivityClosure11 implements View.OnClickListener {
      final EffectsChooserActivity activity;

      EffectsChooserActivityClosure11(EffectsChooserActivity paramEffectsChooserActivity) {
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
