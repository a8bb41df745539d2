/*
 * Turns the JSON document cached in the file oms_file into OmsEvent objects and chooses which one
 * to show. loadEvents reads the file, parseEvents walks its events array and parseEvent builds
 * each event from its fields and its first message. With validEventsOnly set, loadEvents then
 * drops events already viewed, seldania events on API level 4 or lower, events outside their time
 * window, and gopro events for pro users. pickActiveEvent works on that filtered list, preferring
 * an override event to a random one. OmsRequestTask writes the file, and OmsManager writes the
 * pref_viewed_ keys.
 */
package com.cysario.oms;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OmsEvent implements Serializable {

   private String id, name, app, platform, versionMin, versionMax;
   private boolean includePro;
   /**
    * Milliseconds since the epoch; loadEvents keeps an event only while startTime <= now <=
    * endTime.
    */
   private long startTime, endTime;
   private String messageId;
   private String messageName;
   private String source;
   private String text;
   private String url;
   private boolean override;
   /**
    * Maps each distribution name to its position in the JSON array, e.g. entries named a then b
    * give a to 0 and b to 1.
    */
   private HashMap<String, Integer> distributions;
   
   public OmsEvent(String id, String name, String app, String platform, HashMap<String,
         Integer> distributions, String versionMin, String versionMax,
         boolean includePro, long startTime, long endTime, String messageId,
         String messageName, String source, String text, String url,
         boolean override) {
      
      this.id = id;
      this.name = name;
      this.app = app;
      this.platform = platform;
      this.versionMin = versionMin;
      this.versionMax = versionMax;
      this.includePro = includePro;
      this.startTime = startTime;
      this.endTime = endTime;
      this.messageId = messageId;
      this.messageName = messageName;
      this.source = source;
      this.text = text;
      this.url = url;
      this.override = override;
      this.distributions = distributions;
   }

   public final String getId() { return id; }
   public final String getMessageId() { return messageId; }
   public final String getSource() { return source; }
   public final String getText() { return text; }
   public final String getUrl() { return url; }
   public final boolean isOverride() { return override; }
   
   @Override public final String toString() {
      return "OmsEvent [id=" + id + ", name=" + name + ", override="
            + override + "]";
   }

   /**
    * A JSONException from the events array itself stops the loop, so events parsed before a
    * non-object entry are kept and the rest dropped; a missing events key gives an empty list.
    * Entries that parseEvent rejects with null are skipped without stopping the loop.
    */
   private static List<OmsEvent> parseEvents(JSONObject omsJSON) {

      List<OmsEvent> events = new ArrayList<OmsEvent>();
      
      try {
         JSONArray eventsArray = omsJSON.getJSONArray("events");
         int len = eventsArray.length();
         for (int i = 0; i < len; ++i) {
            JSONObject eventJSON = eventsArray.getJSONObject(i);
            OmsEvent event = parseEvent(eventJSON);
            if (event != null) {
               events.add(event);
            }
         }
      }
      catch (JSONException e) {
         // Nothing to do with this... JSON contains bad data (probably).
      }
      return events;
   }

   /**
    * Returns null if any required field is missing or mistyped: id, name, app, plat, includePro,
    * startDate, endDate, messages, and in the first message id, name, source, url and override.
    * versionMin, versionMax and text use optString and become empty strings when absent.
    */
   private static OmsEvent parseEvent(JSONObject eventJSON) {
      OmsEvent oms = null;
      try {
         String id = eventJSON.getString("id");
         String name = eventJSON.getString("name");
         String app = eventJSON.getString("app");
         String platform = eventJSON.getString("plat");
         String versionMin = eventJSON.optString("versionMin");
         String versionMax = eventJSON.optString("versionMax");
         boolean includePro = eventJSON.getBoolean("includePro");

         long startTime;
         String startDate = eventJSON.getString("startDate");
         try {
            // Parsed as yyyy-MM-dd in the default time zone, so startTime is that day's local
            // midnight; an unparsable start date becomes 0, which never blocks the start check.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            startTime = sdf.parse(startDate).getTime();
         } catch (ParseException e1) {
            e1.printStackTrace();
            startTime = 0L;
         }

         long endTime;
         String endDate = eventJSON.getString("endDate");
         try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            // endTime is the end date's midnight plus 86280000 ms, so the event remains valid into
            // that day; an unparsable end date instead gives the current time plus 603960000 ms.
            endTime = sdf.parse(endDate).getTime() + 86280000L;
         } catch (ParseException e1) {
            e1.printStackTrace();
            endTime = System.currentTimeMillis() + 603960000L;
         }

         String messageId = null;
         String messageName = null;
         String source = null;
         String text = null;
         String url = null;
         boolean override = false;
         JSONObject messageJSON = null;
         // Only the first message is used; an empty messages array leaves every message field null
         // and override false, while a missing messages key makes the whole event null.
         JSONArray messageArray = eventJSON.getJSONArray("messages");
         if (messageArray.length() != 0) {
            messageJSON = messageArray.getJSONObject(0);
         }
         if (messageJSON != null) {
            messageId = messageJSON.getString("id");
            messageName = messageJSON.getString("name");
            // Lower-cased so the comparisons with seldania, gopro and web elsewhere match
            // regardless of the JSON value's case.
            source = messageJSON.getString("source").toLowerCase();
            text = messageJSON.optString("text");
            url = messageJSON.getString("url");
            override = messageJSON.getBoolean("override");
         }
         
         // Optional: a missing key leaves the map empty, but an entry without a name string still
         // makes the whole event null.
         JSONArray distributionsArray = eventJSON.optJSONArray("distributons");
         HashMap<String, Integer> distributions = new HashMap<String, Integer>();
         JSONObject storeJSON = null;
         if (distributionsArray != null && distributionsArray.length() != 0) {
            int len = distributionsArray.length();
            for (int i = 0; i < len; ++i) {
               storeJSON = distributionsArray.getJSONObject(i);
               String store = storeJSON.getString("name");
               // A name that appears twice keeps its later index.
               distributions.put(store, i);
            }
         }
         
         oms = new OmsEvent(id, name, app, platform, distributions, versionMin, versionMax, includePro, startTime, endTime, messageId, messageName, source, text, url, override);
      }
      catch (JSONException e) {
         oms = null;
         e.printStackTrace();
      }
      return oms;
   }

   /**
    * Returns null rather than an empty list when reading oms_file throws IOException, yields null
    * or an empty string, or is not a JSON object; callers must check for null.
    */
   public static List<OmsEvent> loadEvents(Context context, boolean validEventsOnly) {
      
      List<OmsEvent> events = null;
      try {
         String omsJSONString = OmsLog.readFile(context, "oms_file");
         if (omsJSONString != null && omsJSONString.length() > 0) {
            JSONObject omsJSON = new JSONObject(omsJSONString);
            events = parseEvents(omsJSON);
         }
      }
      catch (IOException e) {
         // Nothing to do with this, probably just means no data saved locally.
      } 
      catch (JSONException e) {
         // Nothing to do with this... JSON contains bad data (probably).
         e.printStackTrace();
      }

      if (validEventsOnly && events != null && !events.isEmpty()) {
         Iterator<OmsEvent> i = events.iterator();
         while (i.hasNext()) {
            OmsEvent event = i.next();
            // Checks the key OmsManager sets after showing an event, so a shown event drops out of
            // later valid lists.
            boolean viewedByUser = Prefs.getBoolean(context, "pref_viewed_" + event.id, false);
            if (viewedByUser) {
               i.remove();
               continue;
            }
            if ("seldania".equals(event.source) && Build.VERSION.SDK_INT<= 4) {
               i.remove();
               continue;
            }
            // The window is inclusive at both ends; inside it, only gopro events are removed and
            // only when the user is flagged pro.
            long time = System.currentTimeMillis();
            if (event.startTime <= time && event.endTime >= time) {
               boolean userIsPro = Prefs.getBoolean(context, "pref_oms_is_pro", false);
               if (userIsPro && "gopro".equals(event.source)) {
                  i.remove();
               }
            } else {
               i.remove();
            }
         }
      }

      return events;
   }   
   
   /**
    * The first override event in file order wins; otherwise a valid event is chosen uniformly at
    * random, e.g. with three valid events nextInt(3) returns 0, 1 or 2. Returns null when no valid
    * event remains.
    */
   public static OmsEvent pickActiveEvent(Context context) {
      OmsEvent event = null;
      List<OmsEvent> activeEvents = loadEvents(context, true);

      if (activeEvents != null && !activeEvents.isEmpty()) {
         Iterator<OmsEvent> i = activeEvents.iterator();
         while (i.hasNext()) {
            OmsEvent candidate = i.next();
            if (candidate.override) {
               event = candidate;
               break;
            }
         }
         if (event == null) {
            int size = activeEvents.size();
            Random random = new Random();
            int eventIndex = random.nextInt(size);
            event = activeEvents.get(eventIndex);
         }
      }
      if (event != null) {
         OmsLog.log("Found next active OMS Event, id: " + event.id);
      }
      else {
         OmsLog.log("No active OMS events found");
      }
      return event;
   }
}
