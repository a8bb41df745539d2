/*
 * When the sliding drawer closes, shows the tab switcher again and sets the sliding tray to GONE.
 * This undoes the open listener, which hides the tab switcher.
 */
package com.valdedex.effects_sdk;

import android.view.View;

  class EffectsChooserDrawerCloseListener implements ViaSlidingDrawer.OnDrawerCloseListener {
      final EffectsChooserActivity activity;

      EffectsChooserDrawerCloseListener(EffectsChooserActivity paramEffectsChooserActivity) {
          activity = paramEffectsChooserActivity;
      }

      public void onDrawerClosed() {
          activity.tabSwitcher.setVisibility(View.VISIBLE);
          activity.slidingTray.setVisibility(View.GONE);
    }
}
