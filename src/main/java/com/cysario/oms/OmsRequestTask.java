/*
 * Fetches the event list from the OMS server on a background thread and caches it for OmsEvent.
 * The constructor reads app name, server environment, pro flag and distribution from prefs once.
 * onPreExecute and onPostExecute or onCancelled report start and finish to the TaskListener on the
 * UI thread, while doInBackground runs fetchEvents. fetchEvents builds the query, issues a
 * conditional, authenticated GET through httpGet, writes a non-empty response to oms_file, logs
 * MessageReceived once per event id, and stamps the last-check time OmsManager uses to pace
 * fetches.
 */
package com.cysario.oms;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class OmsRequestTask extends AsyncTask<Object, Object, Boolean> {

   private Context context = null;
   private String appName = null;
   private String distribution = null;
   private int serverEnvironment = -1;
   private boolean proEnabled = true;
   private TaskListener listener = null;
   
   public OmsRequestTask(Context context) {
      this.context = context;
      appName = Prefs.getString(this.context, "pref_oms_app_name", "");
      // Read once here, so pref changes after construction do not affect this task.
      serverEnvironment = Prefs.getInt(this.context, "pref_oms_server_environment", 2);
      proEnabled = Prefs.getBoolean(this.context, "pref_oms_is_pro", true);
      // A stored distribution string wins; otherwise the numeric store is mapped to a name, and
      // unknown values fall back to googleplay, e.g. 3 gives getjar and 9 gives googleplay.
      distribution = Prefs.getString(this.context, "pref_oms_distribution_string", null);
      if (distribution == null) {
         int distributionStore = Prefs.getInt(this.context, "pref_oms_distribution", 0);
         switch(distributionStore) {
            case 0: distribution = "googleplay"; break;
            case 1: distribution = "amazon"; break;
            case 2: distribution = "nook"; break;
            case 3: distribution = "getjar"; break;
            case 4: distribution = "handmark"; break;
            case 5: distribution = "sprintid"; break;
            default: distribution = "googleplay"; break; 
         }
      }
   }
   
   public final void setListener(TaskListener listener) { this.listener = listener; }
   
   @Override protected void onPreExecute() {
      super.onPreExecute();
      if (listener != null) {
         listener.onTaskStarted();
      }
   }
   
   @Override protected Boolean doInBackground(Object... arg0) {
      boolean success = false;
      // The Boolean reaches onPostExecute but is not passed on; the listener only learns that the
      // task finished.
      if (context != null && appName != null) {
         success = fetchEvents();
      }
      return success;
   }
   
   @Override protected void onPostExecute(Boolean result) {
      super.onPostExecute(result);
      if (listener != null) {
         listener.onTaskFinished();
      }
   }
   
   /**
    * Needed because onPostExecute does not run for a cancelled task, and the listener's running
    * flag would otherwise stay set.
    */
   @Override protected void onCancelled() {
      super.onCancelled();
      if (listener != null) {
         listener.onTaskFinished();
      }
   }

   /**
    * Any exception, such as a failed request or missing package info, returns false and skips the
    * last-check stamp, so the next showNextMessage tries again.
    */
   private boolean fetchEvents() {
      boolean success = false;
      try {
         PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
         String version = pInfo.versionName;
         HashMap<String, String> parameters = new HashMap<String, String>();
         parameters.put("app", appName);
         parameters.put("plat", "android");
         parameters.put("dist", distribution);
         parameters.put("pro", String.valueOf(proEnabled));
         parameters.put("version", version);
         // A null or empty response leaves the cached file unchanged but still stamps the check
         // time and counts as success.
         String response = httpGet(OmsLog.getServerUrl(serverEnvironment), parameters);
         OmsLog.log("OMS http request response: " + response);
         List<OmsEvent> allEvents = null;
         if (response != null && response.length() > 0) {
            OmsLog.writeFile(context, "oms_file", response);
            allEvents = OmsEvent.loadEvents(context, false);
            if (allEvents != null) {
               for (OmsEvent event : allEvents) {
                  // The flag is set even when OmsAnalytics sends nothing for lack of a Flurry key,
                  // so such an event is not reported on later fetches either.
                  boolean analyticsSent = Prefs.getBoolean(context, "pref_analytics_sent_" + event.getId(), false);
                  if (analyticsSent == false) {
                     OmsAnalytics.logAnalyticsEvent(context, "MessageReceived", event.getId(), event.getMessageId());
                     Prefs.setFlag(context, "pref_analytics_sent_" + event.getId());
                  }
               }
            }
            if (OmsLog.debug) {
               OmsLog.log("Logging all OMS events.");
               for (OmsEvent event : allEvents) {
                  OmsLog.log(event.toString());
               }
               
               OmsLog.log("Logging only valid OMS events.");
               List<OmsEvent> validEvents = OmsEvent.loadEvents(context, true);
               for (OmsEvent event : validEvents) {
                  OmsLog.log(event.toString());
               }
            }
         }
         Prefs.putLong(context, "pref_oms_update_last_check", System.currentTimeMillis());
         success = true;
      }
      catch (Exception e) {}
      return success;
   }

   /**
    * Appends the encoded query, sends a GET with 30-second connect and read timeouts, a Basic
    * Authorization header built from a fixed credential string, and any ETag stored for this exact
    * URL, saves the response's ETag under the same key, and returns the body. Failures are
    * rethrown wrapped in a plain Exception, and the finally block closes the stream and
    * disconnects either way.
    */
   private String httpGet(String url, HashMap<String, String> parameters) throws Exception {
      InputStream is = null;
      HttpURLConnection conn = null;
      try {
         if (parameters != null && !parameters.isEmpty()) {
            StringBuilder sBuilder = new StringBuilder(buildQuery(parameters));
            url = url + "?" + sBuilder.toString();
         }
         OmsLog.log("OMS get request url: " + url);
         conn = (HttpURLConnection)new URL(url).openConnection();
         conn.setConnectTimeout(30000);
         conn.setReadTimeout(30000);
         conn.setDoOutput(false);
         conn.setDoInput(true);
         conn.setRequestMethod("GET");
         String auth = Base64.encode(("YOUR_USERNAME:YOUR_PASSWORD").getBytes());
         String authen = "basic " + auth;
         conn.setRequestProperty("Authorization", authen);
         conn.setRequestProperty("connection", "close");

         // Add eTag header to request if we have it stored.
         String eTag = Prefs.getString(context, "pref_etag_" + conn.getURL().toString(), null);
         // Keyed by the full URL including its query, so a change in any parameter such as version
         // starts without a stored ETag.
         if (eTag != null) {
            OmsLog.log("Setting eTag header: " + eTag);
            conn.setRequestProperty("If-None-Match", eTag);
         }

         conn.connect();
         
         // Store eTag header (if it exists).
         String newEtag = conn.getHeaderField("ETag");
         // Saved once headers arrive, before the body is read.
         if (newEtag != null) {
            OmsLog.log("Saving eTag header: " + newEtag);
            Prefs.putString(context, "pref_etag_" + conn.getURL().toString(), newEtag);
         }
         
         is = conn.getInputStream();
         if (is != null) {
            String s = readStream(is);
            return s;
         }
         else {
            throw new Exception();
         }
      }
      catch (Exception e) {
         throw new Exception(e);
      }
      finally 
      {
         if (is != null) {
            try {
               is.close();
            }
            catch (IOException e) {
               //consume exception and close stream
            }
         }
         if (conn != null) {
            conn.disconnect();
            conn = null;
         }
      }
   }
   
   /**
    * Joins key=value pairs with & in HashMap iteration order, URL-encoding only the values as
    * UTF-8; a null value yields the bare key, e.g. app "x y" and pro "true" give app=x+y&pro=true
    * in either order.
    */
   private static String buildQuery(HashMap<String, String> parameters) {
      StringBuilder sb = new StringBuilder();
      Iterator<String> i = parameters.keySet().iterator();
      while(i.hasNext()) {
         String key = i.next();
         if (sb.length() > 0) sb.append("&");
         sb.append(key);
         String value = parameters.get(key);
         if (value != null) {
            sb.append("=");
            try {
               sb.append(URLEncoder.encode(value, "UTF-8"));
            }
            catch (UnsupportedEncodingException e) {
               e.printStackTrace();
            }
         }
      }
      return sb.toString();
   }

   /**
    * Reads the whole stream into memory in 16384-byte chunks and decodes it with the platform
    * default charset.
    */
   private static String readStream(InputStream inStream) throws IOException
   {
      String bufferString = "";
      byte[] buffer = new byte[16384];
      ByteArrayOutputStream outStream = new ByteArrayOutputStream();
      
      while (true)
      {
         int bytesRead = inStream.read(buffer);
         if (bytesRead == -1)
            break;
         outStream.write(buffer, 0, bytesRead);
      }
      outStream.flush();
      buffer = outStream.toByteArray();
      bufferString = new String(buffer);
      return bufferString;
   }
}
