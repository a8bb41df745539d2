package com.valdedex.effects_sdk;

import android.widget.TextView;

  class EffectsChooserActivityClosure12 implements Runnable {
      final EffectsChooserActivity activity;
      final CharSequence title;

      EffectsChooserActivityClosure12(EffectsChooserActivity paramEffectsChooserActivity, CharSequence paramCharSequence) {
          activity = paramEffectsChooserActivity;
          title = paramCharSequence;
      }

      public void run() {
          TextView tv = (TextView)activity.findViewById(R.id.title);
          tv.setText(title);
    }
}
