/*
 * Runnable that sets the activity's R.id.title TextView to the given title. The view found there
 * must be a TextView, or the cast fails.
 */
package com.valdedex.effects_sdk;

import android.widget.TextView;

  class EffectsChooserSetTitleRunnable implements Runnable {
      final EffectsChooserActivity activity;
      final CharSequence title;

      EffectsChooserSetTitleRunnable(EffectsChooserActivity paramEffectsChooserActivity, CharSequence paramCharSequence) {
          activity = paramEffectsChooserActivity;
          title = paramCharSequence;
      }

      public void run() {
          TextView tv = (TextView)activity.findViewById(R.id.title);
          tv.setText(title);
    }
}
