package com.cysario.oms;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The (Context, AttributeSet) constructor is what MessageDialog's layout inflation uses.
 */
public class WorkaroundWebView extends WebView {

   public WorkaroundWebView(Context context) {
      super(context);
   }

   public WorkaroundWebView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   public WorkaroundWebView(Context context, AttributeSet attrs) {
      super(context, attrs);
   }
   
   /**
    * Ignores NullPointerExceptions thrown while handling window focus changes.
    */
   @Override public void onWindowFocusChanged(boolean hasWindowFocus) {
      // Only NullPointerException is swallowed; any other exception from the focus change still
      // propagates.
      try {
         // Try to allow the default window focus changed logic to run
         super.onWindowFocusChanged(hasWindowFocus);
      } catch (NullPointerException e) {}
   }
}
