/*
 * Closes the text-edit popup on any editor action, whatever its action id. Returning false reports
 * the event as not consumed, so the text view's default handling can still run.
 */
package com.valdedex.effects_sdk;

import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

  class EffectsChooserTextEditorActionListener implements TextView.OnEditorActionListener {
      final EffectsChooserActivity activity;
      final PopupWindow editTextWindow;

      EffectsChooserTextEditorActionListener(EffectsChooserActivity paramEffectsChooserActivity, PopupWindow paramPopupWindow) {
          activity = paramEffectsChooserActivity;
          editTextWindow = paramPopupWindow;
      }

      public boolean onEditorAction(TextView paramTextView, int paramInt, KeyEvent paramKeyEvent) {
          editTextWindow.dismiss();
          return false;
    }
}
