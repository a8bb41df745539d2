package com.valdedex.effects_sdk;

import android.widget.EditText;

  class EffectsChooserActivityClosure18 implements Runnable {
      final EffectsChooserActivity activity;
      final EditText textField;

      EffectsChooserActivityClosure18(EffectsChooserActivity paramEffectsChooserActivity, EditText paramEditText) {
          activity = paramEffectsChooserActivity;
          textField = paramEditText;
      }

      public void run() {
          UIHelper.showKeyboard(activity, textField);
    }
}
