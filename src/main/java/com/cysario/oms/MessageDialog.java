/*
 * Shows a full-screen translucent dialog whose content is a JavaScript-enabled web view loading
 * one URL, with a close icon and an optional action button. The constructor only stores the URL.
 * onCreate inflates the layout, wires web and chrome clients chosen by API level, and starts the
 * load, so setActionText and setActionClickListener take effect only once the dialog has been
 * created; OmsManager calls them after show(). VideoChromeClient shares customView,
 * customViewContainer and customViewCallback with this class to display full-screen video, and
 * both onStop and the back key hide that view first.
 */
package com.cysario.oms;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public final class MessageDialog extends Dialog {
   
   /**
    * Match-parent params shared with VideoChromeClient, which adds the video view with them.
    */
   static final ViewGroup.LayoutParams FULL_SCREEN_PARAMS = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
   
   private LinearLayout actionButtonWrapper;
   private View buttonShadow;
   private Button actionButton;
   ImageView closeButton;
   private RelativeLayout rootLayout;
   WorkaroundWebView webView;
   private WebChromeClient chromeClient;
   private String userAgent = null;
   private String url;
   private boolean loadImages = true;
   RelativeLayout customViewContainer;
   View customView;
   WebChromeClient.CustomViewCallback customViewCallback;
   boolean pluginsEnabled = true;
   ProgressDialog loadingDialog;
   
   public MessageDialog(Context context, String url) {
      super(context, android.R.style.Theme_Translucent_NoTitleBar);
      // No view exists yet; every view field stays null until show() triggers onCreate.
      this.url = url;
   }
   
   @Override protected final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      
      // Created but not shown here; the web view clients receive this dialog and can reach the
      // package-private field.
      loadingDialog = new ProgressDialog(getContext());
      loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      loadingDialog.setMessage("Loading...");
      
      LayoutInflater inflater = getLayoutInflater();
      // Inflated without a parent, then attached by addContentView at the end of onCreate with
      // full-screen params.
      rootLayout = (RelativeLayout)inflater.inflate(OmsLayoutIds.oms_message_dialog, null);
      customViewContainer = (RelativeLayout)rootLayout.findViewById(OmsViewIds.custom_view_container);
      actionButtonWrapper = (LinearLayout)rootLayout.findViewById(OmsViewIds.action_button_wrapper);
      buttonShadow = rootLayout.findViewById(OmsViewIds.button_shadow_view);
      actionButton = (Button)rootLayout.findViewById(OmsViewIds.action_button);
      closeButton = (ImageView)rootLayout.findViewById(OmsViewIds.close_button);
      closeButton.setOnClickListener(new View.OnClickListener() {
         @Override public final void onClick(View v) {
            // Any exception from dismiss is swallowed so the click handler never propagates it.
            try {
               MessageDialog.this.dismiss();
            }
            catch (Exception e) {}
         }
      });
      
      // API level 8 and up gets ModernWebViewClient, older levels LegacyWebViewClient; the
      // video-capable chrome client needs level 7, otherwise a plain WebChromeClient is used,
      // which is why the later onHideCustomView calls are guarded by the same level check.
      WebViewClient webClient = Build.VERSION.SDK_INT >= 8 ? new ModernWebViewClient(this) : new LegacyWebViewClient(this);
      chromeClient = Build.VERSION.SDK_INT >= 7 ? new VideoChromeClient(this) : new WebChromeClient();
      
      // The cast requires the layout's web_view element to be a WorkaroundWebView, or onCreate
      // throws ClassCastException.
      webView = (WorkaroundWebView)rootLayout.findViewById(OmsViewIds.web_view);
      webView.setVerticalScrollBarEnabled(false);
      webView.setHorizontalScrollBarEnabled(false);
      webView.setWebViewClient(webClient);
      webView.setWebChromeClient(chromeClient);
      webView.getSettings().setJavaScriptEnabled(true);
      webView.getSettings().setSaveFormData(false);
      webView.getSettings().setSavePassword(false);
      webView.getSettings().setLoadsImagesAutomatically(loadImages);
      
      if (userAgent != null) {
         webView.getSettings().setUserAgentString(userAgent);
      }
      
      // setPluginState exists from API level 8; older levels use setPluginsEnabled instead.
      if (Build.VERSION.SDK_INT >= 8) {
         webView.getSettings().setPluginState(WebSettings.PluginState.ON);
      } else {
         webView.getSettings().setPluginsEnabled(true);
      }
      
      webView.loadUrl(url);
      addContentView(rootLayout, FULL_SCREEN_PARAMS);
   }
   
   /**
    * Closes any full-screen video first so its callback is notified, then pauses the web view.
    */
   @Override protected final void onStop() {
      super.onStop();
      if (customView != null) {
         if (chromeClient != null) {
            if (Build.VERSION.SDK_INT >= 7) {
               chromeClient.onHideCustomView();
            }
         }
         // Cleared here as well because below API level 7 no chrome client call runs to clear it.
         customView = null;
      }
      try {
         // WebView.onPause is invoked by reflection so the class still loads on API levels without
         // that method; any failure, including NoSuchMethodException, is ignored.
         Class.forName("android.webkit.WebView").getMethod("onPause", (Class[])null).invoke(webView, (Object[])null);
      }
      catch (Exception e) {}
   }
   
   /**
    * Lets other classes in the package dismiss a dialog with any exception from dismiss swallowed.
    */
   static void dismissDialog(MessageDialog dialog) {
      try {
         dialog.dismiss();
      }
      catch (Exception e) {}
   }
   
   /**
    * Makes the wrapper, shadow and button visible together and sets the label; before onCreate
    * actionButton is null and the call does nothing.
    */
   public final void setActionText(String text) {
      if (actionButton != null) {
         actionButtonWrapper.setVisibility(View.VISIBLE);
         buttonShadow.setVisibility(View.VISIBLE);
         actionButton.setVisibility(View.VISIBLE);
         actionButton.setText(text);
      }
   }
   
   public final void setActionClickListener(View.OnClickListener listener) {
      if (actionButton != null) {
         actionButton.setOnClickListener(listener);
      }
   }
   
   /**
    * Back first closes full-screen video if one is showing, otherwise dismisses the dialog, and in
    * both cases returns true so the key is consumed; other keys get Dialog's default handling.
    */
   @Override public final boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean result = false;
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         if (customView != null) {
            if (chromeClient != null) {
               if (Build.VERSION.SDK_INT >= 7) {
                  chromeClient.onHideCustomView();
               }
            }
            customView = null;
         } else {
            try {
               MessageDialog.this.dismiss();
            }
            catch (Exception e) {}
         }
         result = true;
      }
      else {
         result = super.onKeyDown(keyCode, event);
      }
      return result;
   }
}
