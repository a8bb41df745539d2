package com.valdedex.effects_sdk;

import android.view.View;

  class EffectsChooserActivityClosure9 implements ViaSlidingDrawer.OnDrawerCloseListener {
      final EffectsChooserActivity activity;

      EffectsChooserActivityClosure9(EffectsChooserActivity paramEffectsChooserActivity) {
          activity = paramEffectsChooserActivity;
      }

      public void onDrawerClosed() {
          activity.tabSwitcher.setVisibility(View.VISIBLE);
          activity.slidingTray.setVisibility(View.GONE);
    }
}
