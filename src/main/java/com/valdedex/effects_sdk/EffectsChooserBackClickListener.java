/*
 * Handles the back button. If the sticker popup is showing, it only dismisses the popup. Otherwise
 * it ends the activity with result code 0, which equals Activity.RESULT_CANCELED. When the crop
 * step was skipped, it first sends a local "bitmapeditcanceled" broadcast.
 */
package com.valdedex.effects_sdk;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

  class EffectsChooserBackClickListener implements View.OnClickListener {
      final EffectsChooserActivity activity;

      EffectsChooserBackClickListener(EffectsChooserActivity paramEffectsChooserActivity) {
          activity = paramEffectsChooserActivity;
      }

      public void onClick(View paramView) {
          if ((activity.stickerPopupWindow == null) || (!activity.stickerPopupWindow.isShowing())) {
            activity.setResult(0);
            if (activity.skippedCrop) {
                LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("bitmapeditcanceled"));
            }
            activity.finish();
        }
        else {
            activity.stickerPopupWindow.dismiss();
        }
    }
}
