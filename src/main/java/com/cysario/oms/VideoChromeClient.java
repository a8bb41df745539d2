/*
 * Lets the message dialog's web view play video full screen by adding the view the page supplies
 * to the dialog's customViewContainer and storing it and its callback in the dialog's fields. Only
 * one custom view is held: a second request is refused at once through its own callback, and
 * hiding removes the view, clears the field, notifies the stored callback and hides the container.
 */
package com.cysario.oms;

import android.view.View;
import android.webkit.WebChromeClient;

final class VideoChromeClient extends WebChromeClient {
   
   final MessageDialog dialog;
   
   VideoChromeClient(MessageDialog dialog) {
      super();
      this.dialog = dialog;
   }
   
   @Override public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
      if (dialog.customView != null) {
         callback.onCustomViewHidden();
         return;
      } else {
         dialog.customViewContainer.addView(view, MessageDialog.FULL_SCREEN_PARAMS);
         dialog.customView = view;
         dialog.customViewCallback = callback;
         dialog.customViewContainer.setVisibility(View.VISIBLE);
      }
   }
   
   @Override public final void onHideCustomView() {
      if (dialog.customView == null) return;

      dialog.customView.setVisibility(View.GONE);
      dialog.customViewContainer.removeView(dialog.customView);
      dialog.customView = null;
      dialog.customViewCallback.onCustomViewHidden();
      dialog.customViewContainer.setVisibility(View.GONE);
   }
}
