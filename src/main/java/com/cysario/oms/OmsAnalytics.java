/*
 * Sends one named event to Flurry with the OMS event and message ids as parameters, but only when
 * a context is given and a Flurry key has been stored in prefs, as OmsManager.setFlurryKey does.
 */
package com.cysario.oms;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class for handling Flurry analytics.
 */
public final class OmsAnalytics {

   public static void logAnalyticsEvent(Context context, String event, String eventId, String messageId) {
      String flurryKey = null;
      if (context != null) {
         flurryKey = Prefs.getString(context, "pref_flurry_key", null);
      }
      if (flurryKey != null) {
         Map<String, String> flurryArgs = new HashMap<String, String>();
         flurryArgs.put("OmsEventId", eventId);
         flurryArgs.put("OmsMessageId", messageId);
         FlurryAgent.logEvent(event, flurryArgs);
      }
   }
}
