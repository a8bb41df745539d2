/*
 * When the sliding drawer opens, hides the tab switcher with GONE so it takes no layout space. The
 * close listener shows it again.
 */
package com.valdedex.effects_sdk;

import android.view.View;

  class EffectsChooserDrawerOpenListener implements ViaSlidingDrawer.OnDrawerOpenListener {
      final EffectsChooserActivity activity;

      EffectsChooserDrawerOpenListener(EffectsChooserActivity paramEffectsChooserActivity) {
          activity = paramEffectsChooserActivity;
      }

      public void onDrawerOpened() {
          activity.tabSwitcher.setVisibility(View.GONE);
    }
}
