/*
 * Switches to the stickers tab. It unmarks the previous tab icon, marks the first child of the
 * clicked tab container, records it as selectedTab and calls showStickers.
 */
package com.valdedex.effects_sdk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

  class EffectsChooserStickersTabClickListener implements View.OnClickListener {
      final EffectsChooserActivity activity;

      EffectsChooserStickersTabClickListener(EffectsChooserActivity paramEffectsChooserActivity) {
          activity = paramEffectsChooserActivity;
      }

      public void onClick(View paramView) {
          if (activity.selectedTab != null) {
            activity.selectedTab.setSelected(false);
        }
        // The clicked view must be a ViewGroup with an ImageView as its first child, or the casts
        // throw.
        paramView = ((ViewGroup)paramView).getChildAt(0);
        paramView.setSelected(true);
        activity.selectedTab = ((ImageView)paramView);
        activity.showStickers();
    }
}
