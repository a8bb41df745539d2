/*
 * Wraps UIHelper.showKeyboard for the given activity and text field in a Runnable, so the call can
 * be posted and run later instead of immediately.
 */
package com.valdedex.effects_sdk;

import android.widget.EditText;

  class EffectsChooserShowKeyboardRunnable implements Runnable {
      final EffectsChooserActivity activity;
      final EditText textField;

      EffectsChooserShowKeyboardRunnable(EffectsChooserActivity paramEffectsChooserActivity, EditText paramEditText) {
          activity = paramEffectsChooserActivity;
          textField = paramEditText;
      }

      public void run() {
          UIHelper.showKeyboard(activity, textField);
    }
}
