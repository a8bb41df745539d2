/*
 * Shows at most one message per call and refreshes the cached events. The constructor records the
 * first launch time once. showNextMessage asks OmsEvent.pickActiveEvent for an event, applies the
 * time gates to non-override events, opens a MessageDialog according to the event's source and
 * records the view, then starts an OmsRequestTask if updateInterval has passed since the last
 * fetch. The manager is the task's TaskListener, so the running flag set by onTaskStarted and
 * cleared by onTaskFinished keeps a second task from starting while one is in flight. The
 * remaining setters write prefs read by OmsRequestTask, OmsEvent and OmsAnalytics.
 */
package com.cysario.oms;

import android.app.Activity;
import android.view.View;

public final class OmsManager implements TaskListener {
   
   /**
    * Called only from the seldania action button, and only when not null.
    */
   MessageCallback listener = null;
   private Activity activity = null;
   /**
    * Milliseconds: the minimum gap between fetches, between two non-override views, and from first
    * launch to the first non-override view, respectively.
    */
   private long updateInterval = 86280000L; 
   private long viewInterval = 86280000L;
   private long expiryInterval = 603960000L;
   /**
    * Changed only in the task callbacks, which AsyncTask runs on the UI thread.
    */
   private boolean running = false;
   
   public OmsManager(Activity activity) {
      this.activity = activity;
      long initialLaunch = Prefs.getLong(this.activity, "pref_oms_initial_launch");
      // Stored only when the saved value reads as 0, so later constructions keep the first launch
      // time.
      if (initialLaunch == 0L) {
         Prefs.putLong(this.activity, "pref_oms_initial_launch", System.currentTimeMillis());
      }
   }

   public final void setListener(MessageCallback listener) { this.listener = listener; }

   public final void showNextMessage() { 

      final OmsEvent event = OmsEvent.pickActiveEvent(activity);
      
      if (event != null) {
         boolean canShowMessage = true;
         // Override events skip both gates; others need expiryInterval since first launch and
         // viewInterval since the last view.
         if (event.isOverride() == false) {
            long initialLaunch = Prefs.getLong(activity, "pref_oms_initial_launch");
            long lastView = Prefs.getLong(activity, "pref_oms_last_view");
            if (OmsLog.hasElapsed(initialLaunch, expiryInterval) == false
                  || OmsLog.hasElapsed(lastView, viewInterval) == false) {
               canShowMessage = false;
               OmsLog.log("Not showing OMS message, not enough time passed");
            }
         }
         if (canShowMessage) {
            // Logged before the source check, so an event whose source matches none of the three
            // branches is still logged, timestamped and marked viewed without any dialog.
            OmsAnalytics.logAnalyticsEvent(activity, "MessageDisplayed", event.getId(), event.getMessageId());
            if ("seldania".equals(event.getSource())) {
               OmsLog.log("Showing OMS blu trumpet type message, id: " + event.getId());
               final MessageDialog dialog = new MessageDialog(activity, event.getUrl());
               // show() runs onCreate, which creates actionButton, so setActionText and the
               // listener must follow it or be ignored.
               dialog.show();
               dialog.setActionText(event.getText());
               dialog.setActionClickListener(new View.OnClickListener() {
                  @Override public final void onClick(View v) { dialog.dismiss(); if (listener != null) listener.onAction(); }
               });
            }
            else if ("gopro".equals(event.getSource())) {
               OmsLog.log("Showing OMS go pro type message, id: " + event.getId());
               final MessageDialog dialog = new MessageDialog(activity, event.getUrl());
               dialog.show();
               dialog.setActionText(event.getText());
               dialog.setActionClickListener(new View.OnClickListener() {
                  // The go pro action is not forwarded to the callback.
                  @Override public final void onClick(View v) { dialog.dismiss(); if (listener != null) { MessageCallback callback = listener; } }
               });
            }
            else if ("web".equals(event.getSource())) {
               OmsLog.log("Showing OMS web type message, id: " + event.getId());
               MessageDialog dialog = new MessageDialog(activity, event.getUrl());
               dialog.show();
            }
            // Stamped for every shown event so the next non-override event waits viewInterval; the
            // pref_viewed_ key makes loadEvents drop this event afterwards.
            Prefs.putLong(activity, "pref_oms_last_view", System.currentTimeMillis());
            Prefs.setFlag(activity, "pref_viewed_" + event.getId());
         }
      }
      
      // The fetch check runs on every call, whether or not a message was shown.
      long lastCheck = Prefs.getLong(activity, "pref_oms_update_last_check");
      if (OmsLog.hasElapsed(lastCheck, updateInterval)) {
         // The task updates pref_oms_update_last_check only after fetching, so calls made before
         // it finishes pass the time test and are held back by this flag alone.
         if (running == false) {
            OmsLog.log("Starting OMS request task to retrieve new events");
            OmsRequestTask task = new OmsRequestTask(activity);
            task.setListener(this);
            task.execute();
         }
         else {
            OmsLog.log("Not starting OMS request task to retrieve new events, task currently running");
         }
      }
      else {
         OmsLog.log("Not starting OMS request task to retrieve new events, not enough time passed");
      }
   }
   
   public final void clearProFlag() { Prefs.setFlag(activity, "pref_oms_is_pro"); }
   /**
    * Without the string, OmsRequestTask falls back to the numeric store, and 0 maps to googleplay.
    */
   public final void clearDistribution() { Prefs.remove(activity, "pref_oms_distribution_string"); Prefs.putInt(activity, "pref_oms_distribution", 0); }
   /**
    * 2 is also the value OmsRequestTask uses when none is stored.
    */
   public final void resetEnvironment() { Prefs.putInt(activity, "pref_oms_server_environment", 2); }
   public final void setAppName(String appName) { Prefs.putString(activity, "pref_oms_app_name", appName); }
   public final void setFlurryKey(String flurryKey) { Prefs.putString(activity, "pref_flurry_key", flurryKey); }

   @Override public final void onTaskStarted() { running = true; }
   @Override public final void onTaskFinished() { running = false; }
}
