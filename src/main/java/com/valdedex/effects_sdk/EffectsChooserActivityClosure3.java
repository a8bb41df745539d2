package com.valdedex.effects_sdk;

import android.view.View;

  class EffectsChooserActivityClosure3 implements View.OnClickListener {
      final EffectsChooserActivity activity;

      EffectsChooserActivityClosure3(EffectsChooserActivity paramEffectsChooserActivity) {
          activity = paramEffectsChooserActivity;
      }

      public void onClick(View paramView) {
          activity.trashItem();
    }
}
