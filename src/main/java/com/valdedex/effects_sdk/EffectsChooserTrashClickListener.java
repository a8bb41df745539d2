/*
 * Forwards each click on the trash view to the activity's trashItem, ignoring which view was
 * clicked.
 */
package com.valdedex.effects_sdk;

import android.view.View;

  class EffectsChooserTrashClickListener implements View.OnClickListener {
      final EffectsChooserActivity activity;

      EffectsChooserTrashClickListener(EffectsChooserActivity paramEffectsChooserActivity) {
          activity = paramEffectsChooserActivity;
      }

      public void onClick(View paramView) {
          activity.trashItem();
    }
}
