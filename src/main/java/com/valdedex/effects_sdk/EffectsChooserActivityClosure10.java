package com.valdedex.effects_sdk;

import android.view.View;

  class EffectsChooserActivityClosure10 implements ViaSlidingDrawer.OnDrawerOpenListener {
      final EffectsChooserActivity activity;

      EffectsChooserActivityClosure10(EffectsChooserActivity paramEffectsChooserActivity) {
          activity = paramEffectsChooserActivity;
      }

      public void onDrawerOpened() {
          activity.tabSwitcher.setVisibility(View.GONE);
    }
}
