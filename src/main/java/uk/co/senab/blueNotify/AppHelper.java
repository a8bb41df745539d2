/*
 * Static helpers for an Android client. They convert times to and from the America/Los_Angeles
 * zone, check the device and network, load URL bytes from disk or over HTTP with a one-day
 * freshness rule, and read and write per-account and default SharedPreferences. They also build
 * sync intents that are either broadcast at once or scheduled with AlarmManager, and process
 * message text (media tags, URLs, YouTube ids, JSON timestamps). The only shared state is the
 * lazily created Los Angeles calendar. sendSyncBroadcast and scheduleSyncAlarm both build their
 * intent through createSyncIntent, so the same request type and account give the same data URI
 * either way.
 */
package uk.co.senab.blueNotify;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.handmark.friendcaster.account.Account2;

import greendroid.a.b;
import greendroid.a.c;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Helper class full of various useful methods
 */
public final class AppHelper {

    /**
     * Created on first use by formatLosAngelesTime and reset to the requested instant on each
     * call, so its value only means something right after that call.
     */
    private static Calendar losAngelesCalendar;

    /**
     * Adds the offset to the current wall-clock time; a negative value moves back, e.g. -60 gives
     * one minute ago.
     */
    public static Calendar nowPlusSeconds(int seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, seconds);
        return calendar;
    }

    /**
     * Treats null, the empty string and the literal text "null" as absent. Any other string,
     * including whitespace such as " ", is returned unchanged.
     */
    public static String nullIfEmpty(final String s) {
        return s == null || (s.length() == 0 || "null".equals(s)) ? null : s;
    }

    public static void showToast(Context c,
                                 String msg,
                                 boolean show_long) {
        Toast.makeText(c, msg, show_long ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * The pattern uses android.text.format.DateFormat syntax, and the fields are taken from the
     * Los Angeles wall clock, not the device zone.
     */
    public static CharSequence formatLosAngelesTime(String format, long time) {
        if (losAngelesCalendar == null) {
            losAngelesCalendar = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"));
        }
        losAngelesCalendar.setTimeInMillis(time);

        return DateFormat.format(format, losAngelesCalendar);
    }

    /**
     * Moves a timestamp by the difference between the Los Angeles offset and the device offset,
     * both taken at that instant so daylight saving is applied per zone. Example: LA at -8h
     * (-28,800,000 ms) and a device at UTC give the input minus 28,800,000.
     */
    public static long convertToLocalTime(long losAngeles) {
        TimeZone laZone = TimeZone.getTimeZone("America/Los_Angeles");
        TimeZone defaultZone = TimeZone.getDefault();

        return losAngeles + laZone.getOffset(losAngeles) - defaultZone.getOffset(losAngeles);
    }

    /**
     * Sizes the array from File.length() and rejects lengths above Integer.MAX_VALUE, because
     * array sizes are ints.
     */
    private static byte[] readFileBytes(final File f) throws IOException {

        final InputStream is = new FileInputStream(f);
        final long length = f.length();

        if (length > Integer.MAX_VALUE) {
            throw new IOException("File is too large!");
        }

        int offset = 0;
        int numRead;
        final byte[] bytes = new byte[(int) length];

        try {
            // A single read may return fewer bytes than requested, so offset accumulates across
            // calls. A -1 return ends the loop early, which the check below turns into an
            // IOException.
            while (offset < bytes.length
                    && (numRead = is.read(bytes, offset, (bytes.length - offset))) >= 0) {
                offset += numRead;
            }
        } finally {
            is.close();
        }

        // Check if we read the whole file
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file " + f.getName());
        }

        return bytes;
    }

    /**
     * Returns an ID derived from the device's telephony identifiers, falling back to the Android ID
     */
    public static String getDeviceUniqueId(Context c) {
        // Starts at 1 so that, when no identifier is available, the value stays 1 and the Android
        // ID fallback is used. Example: a device id hash of 5 and a number hash of 3 give (1+5)*3
        // = 18.
        long hashedId = 1L;

        // Any exception, such as a SecurityException when phone permissions are missing, is
        // swallowed and keeps whatever value had been built up to that point.
        try {
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);

            final String deviceId = tm.getDeviceId();
            if (deviceId != null) {
                hashedId += (deviceId.hashCode());
            }

            final String tel = tm.getLine1Number();
            if (tel != null && tel.length() > 0) {
                hashedId *= (tel.hashCode());
            }
        } catch (Exception e) {
        }

        // 1 is also reached when the device id hashes to 0 and there is no line number; that case
        // likewise falls back to the Android ID.
        if (hashedId != 1) {
            return Long.toString(hashedId);
        } else {
            return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    public static Facebook createFacebook() {
        return new Facebook("YOUR_FACEBOOK_APP_ID");
    }

    /**
     * Returns the newer of the GPS and network fixes. A provider that throws SecurityException
     * counts as having no fix, and null is returned when both are absent.
     */
    public static Location getLastKnownLocation(final Context context) {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        Location gpsLocation = null;
        Location networkLocation = null;
        try {
            gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
        }
        try {
            networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
        }

        if (gpsLocation == null || networkLocation == null) {
            return gpsLocation != null ? gpsLocation : networkLocation;
        } else {
            // On equal timestamps the GPS fix wins.
            if (gpsLocation.getTime() >= networkLocation.getTime()) {
                return gpsLocation;
            } else {
                return networkLocation;
            }
        }
    }

    public static long getPrefLong(final Context context, final Account2 account, final String key) {
        // Yields 0 when the key has never been stored.
        return account.getPreferences(context).getLong(key, 0);
    }

    /**
     * Returns today at the given hour if that hour is still ahead, otherwise tomorrow. Example: at
     * 08:59 with hour 9 it returns today 09:00, and at 09:05 or 14:30 it returns tomorrow 09:00.
     * Both calendars use Calendar.getInstance(), so the device's default zone applies.
     */
    public static Calendar nextHourCalendar(final int UTCHour) {
        final Calendar now = Calendar.getInstance();

        now.setTime(new Date());
        // A current hour past the target, or equal to it, rolls the date forward one day, so the
        // result is never in the current hour.
        if (now.get(Calendar.HOUR_OF_DAY) > UTCHour) {
            now.add(Calendar.DAY_OF_MONTH, 1);
        } else if (now.get(Calendar.HOUR_OF_DAY) == UTCHour
                && now.get(Calendar.MINUTE) >= 0) {
            now.add(Calendar.DAY_OF_MONTH, 1);
        }

        final Calendar calendar = Calendar.getInstance();
        // set(year, month, day, hour, minute) leaves seconds and milliseconds as they were at
        // getInstance(), so the result is not on an exact minute boundary.
        calendar.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH), UTCHour, 0);

        return calendar;
    }

    public static int getOrientation(final Context context) {
        // Returns a Configuration.ORIENTATION_* constant.
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * Returns null when reading the file fails, when the server answers outside 200–299, or when
     * the request throws. On a 2xx response the body bytes are returned and also passed with the
     * url to b.a.
     */
    public static byte[] fetchUrlBytes(String url, boolean ignoreCache) {
        byte[] data = null;

        final c cacheHandler = c.a();
        final File f = cacheHandler.b(url);

        // Cached files are considered fresh for one day
        final boolean expired = ignoreCache
                || f.lastModified() + 86400000L < System.currentTimeMillis();

        // ignoreCache forces the network branch even when the file is present. A missing file
        // reports lastModified 0, so it is always treated as expired.
        if (f.exists() && f.canRead() && !expired) {
            try {
                data = readFileBytes(f);
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            try {
                com.turbomanage.httpclient.android.a_2 httpClient = new com.turbomanage.httpclient.android.a_2();
                com.turbomanage.httpclient.l httpResponse = httpClient
                        .a(url);

                final int responseCode = httpResponse.a();
                if (responseCode >= 200 && responseCode < 300) {
                    data = httpResponse.b();
                    InputStream is = new ByteArrayInputStream(data);
                    b.a(url, is);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return data;
    }

    /**
     * Builds "<graph url><id>/picture" plus a size query. Example: type 3 gives
     * ".../123/picture?type=square". A type outside 0–5 adds no query.
     */
    public static String buildPictureUrl(boolean useSsl, String id, int type) {
        final StringBuilder picUrl = new StringBuilder(64);
        picUrl.append(Facebook.getGraphUrl(useSsl));
        picUrl.append(id);
        picUrl.append("/picture");

        switch (type) {
            case 0:
                picUrl.append("?type=small");
                break;
            case 1:
                picUrl.append("?type=normal");
                break;
            case 2:
                picUrl.append("?type=large");
                break;
            case 3:
                picUrl.append("?type=square");
                break;
            case 4:
                picUrl.append("?type=album");
                break;
            case 5:
                picUrl.append("?width=720&height=720");
                break;
        }

        return picUrl.toString();
    }

    public static Intent createSyncIntent(int syncRequestType, String accountId) {
        StringBuilder intentUri = new StringBuilder("fplus");
        intentUri.append("://wservice");

        intentUri.append("?request=").append(syncRequestType);
        if (accountId != null) {
            intentUri.append("&accountid=").append(accountId);
        }

        return new Intent(Intent.ACTION_SYNC, Uri.parse(intentUri.toString()));
    }

    public static boolean isNetworkConnected(final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo() returns null when there is no default network, which counts as
        // offline here.
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Only Wi-Fi, or mobile data other than GPRS and EDGE, counts as good. Any other network type,
     * or no active network, returns false.
     */
    public static boolean isGoodNetworkConnected(final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return networkInfo.isConnected();
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        return false;
                    default:
                        return networkInfo.isConnected();
                }
            }
        }

        return false;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, so reaching the
            // next line means the package is installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static boolean hasGoogleMaps() {
        boolean google_map_api_exists = false;
        try {
            // Probes the classpath for the maps library class; any failure to load it means the
            // library is absent.
            Class.forName("com.google.android.maps.MapView");
            google_map_api_exists = true;
        } catch (Exception e) {
            google_map_api_exists = false;
        }
        return google_map_api_exists;
    }

    public static boolean hasGingerbreadFeatures() {
        // Both checks test SDK_INT >= 9, so the result is the same as either one alone.
        return (isGingerbreadSdk() || isGingerbreadOrNewer());
    }

    public static boolean isGingerbreadSdk() {
        return Build.VERSION.SDK_INT >= 9;
    }

    public static boolean isGingerbreadOrNewer() {
        return Build.VERSION.SDK_INT >= 9;

    }

    public static boolean isExpired(long lastRefresh, long expireAge) {
        // Example: lastRefresh 1000 with expireAge 500 becomes expired once the clock passes 1500.
        // Exactly 1500 still counts as fresh.
        return lastRefresh + expireAge < System.currentTimeMillis();
    }

    public static boolean isFroyoOrLater() {
        return Build.VERSION.SDK_INT >= 8;
    }

    public static boolean isLargeScreen(Context context) {
        return context.getResources().getBoolean(R.bool.large_screen);
    }

    public static CharSequence getRelativeTimeString(Context c, Date date) {
        long time = date.getTime();

        // Times closer than a second are not resolved finer, and dates older than a week fall back
        // to an absolute date; flags are 0.
        return DateUtils.getRelativeDateTimeString(c, time,
                DateUtils.SECOND_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0);
    }

    /**
     * Reads a file from the app's private storage. Every line, including the last, gets the system
     * line separator, so non-empty output ends with one. FileNotFoundException from openFileInput
     * is passed to the caller.
     */
    public static String readFileAsString(Context c, String filename) throws FileNotFoundException {
        StringBuilder fileContents = new StringBuilder();
        String newLine = System.getProperty("line.separator");

        Scanner scanner = new Scanner(c.openFileInput(filename), "UTF-8");

        try {
            while (scanner.hasNextLine()) {
                fileContents.append(scanner.nextLine()).append(newLine);
            }
        } finally {
            scanner.close();
        }

        return fileContents.toString();
    }

    public static void sendSyncBroadcast(Context c,
                                         int syncRequestType,
                                         String accountId,
                                         boolean refreshFull) {
        Intent intent = createSyncIntent(syncRequestType, accountId);
        // Receivers can read this extra to tell a full refresh from a partial one.
        intent.putExtra("extra_refresh_full", refreshFull);
        c.sendBroadcast(intent);
    }

    public static void scheduleSyncAlarm(Context c,
                                         final int syncRequestType,
                                         final String accountId,
                                         final Calendar calendar) {
        final Intent serviceIntent = createSyncIntent(syncRequestType, accountId);
        // The request code is the sync type. With FLAG_UPDATE_CURRENT and the same URI, scheduling
        // the same type and account again reuses the PendingIntent, and AlarmManager.set replaces
        // the earlier alarm.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(c, syncRequestType,
                serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final AlarmManager alarmManager = (AlarmManager) c.getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);

        // RTC_WAKEUP takes wall-clock millis and wakes the device when the alarm fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    public static boolean containsIgnoreCase(String str, String searchStr) {
        // Null arguments throw NullPointerException. An empty searchStr always matches.
        // Upper-casing uses the default locale.
        return (str.toUpperCase().indexOf(searchStr.toUpperCase(), 0) >= 0);
    }

    public static void logWithTime(String msg) {
        final Calendar c = Calendar.getInstance();
        // Fields are not zero-padded, e.g. 9:5:3.
        Log.d("Flow", "[Time: " + c.get(Calendar.HOUR_OF_DAY) + ":"
                + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND) + "] " + msg);
    }

    public static void putPrefLong(Context context, Account2 account, final String key, final long value) {
        // commit() writes synchronously on the calling thread.
        account.getPreferences(context).edit().putLong(key, value).commit();
    }

    /**
     * Saves the fact that the user has viewed the permissions dialog
     */
    public static void setViewedPermissionsDialog(Context c) {
        // Uses the app-wide default preferences, not an account's, so the flag is shared by every
        // account.
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = defaultPrefs.edit();
        editor.putBoolean("pref_viewed_permissions_dialog", true);
        editor.commit();
    }

    public static void setViewedSetupAssistant(Context c) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = defaultPrefs.edit();
        editor.putBoolean("pref_viewed_setup_assistant", true);
        editor.commit();
    }

    /**
     * Returns false until setViewedSetupAssistant has run.
     */
    public static boolean hasViewedSetupAssistant(Context c) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        return defaultPrefs.getBoolean("pref_viewed_setup_assistant", false);
    }

    /**
     * Sets the color theme for the given account
     */
    public static void setColorTheme(Context c, Account2 account, String themeId) {
        // Stored in the account's own preferences, so each account keeps a separate theme.
        SharedPreferences prefs = account.getPreferences(c);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("pref_color_theme", themeId);
        editor.commit();
    }

    /**
     * Gets the color theme for the given account
     */
    public static String getColorTheme(Context c, Account2 account) {
        SharedPreferences prefs = account.getPreferences(c);

        // An account that has never set a theme gets "facebook_blue".
        return prefs.getString("pref_color_theme",
                "facebook_blue");
    }

    /**
     * Appends an entry to a text file at the root of external storage, only while that storage is
     * mounted. The file is created if missing. An IOException is printed and ignored, and a failed
     * version lookup only drops the VERSION line.
     */
    public static void logExceptionToFile(Context c, Throwable t) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            PrintWriter out = null;
            File logFile = new File(Environment.getExternalStorageDirectory(), "friendcaster_log.txt");
            try {
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }

                if (logFile.canWrite()) {
                    out = new PrintWriter(new BufferedWriter(new FileWriter(logFile, true)));

                    out.print("DATE: ");
                    out.println(new Date().toLocaleString());


                    try {
                        final PackageInfo pi = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
                        out.print("VERSION: ");
                        out.println(pi.versionName);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    out.println();
                    out.println("EXCEPTION: ");
                    t.printStackTrace(out);

                    out.println();
                    out.println("==============================================================");
                    out.println();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The writer is closed here even when writing fails partway.
                if (out != null) {
                    out.close();
                }
            }
        }
    }

    public static float dpToPixels(Context c, int dpValue) {
        // Example: density 1.5 and 10 dp give 15.0 pixels.
        final float scale = c.getResources().getDisplayMetrics().density;

        return dpValue * scale;
    }

    /**
     * Replaces each tag of the form @[id:x:Name] with the text after its second colon, e.g.
     * "@[123:a:Bob]" becomes "Bob". A tag with one colon such as "@[123:Bob]" keeps its whole
     * inner text, "123:Bob". replace() swaps every identical copy at once, and the message is
     * searched again after each swap.
     */
    public static String replaceMediaTags(String message) {
        if (message != null) {
            String originalTag = extractMediaTag(message);

            while (originalTag != null) {
                String newTag;

                final int len = originalTag.length();
                int idIndex = -1;

                //Find the first ':' which precedes the Id
                for (int i = 0; i < len && originalTag.charAt(i) != ':'; i++) {
                    idIndex = i + 1;
                }

                int nameIndex = -1;
                //Find the second ':' which precedes the Name
                for (int i = idIndex + 1; i < len && originalTag.charAt(i) != ':'; i++) {
                    nameIndex = i + 1;
                }

                if (nameIndex < 0 || nameIndex >= len) {
                    newTag = originalTag.substring(2, len - 1);
                } else {
                    newTag = originalTag.substring(nameIndex + 1, len - 1);
                }
                message = message.replace(originalTag, newTag);

                originalTag = extractMediaTag(message);
                // The logged tag is the next one found, after the current replacement.
                Log.i("PostMedia", "original tag: " + originalTag + ", new tag: " + newTag);
            }
        }
        return message;
    }

    /**
     * Returns the text from the first "@[" through the first following ']', e.g. "@[1:a:B]" from
     * "hi @[1:a:B] x". Returns null when there is no "@[" or no closing ']'.
     */
    private static String extractMediaTag(String string) {
        String returnString = null;
        if (string != null) {
            int startIndex = string.indexOf("@[");
            final int len = string.length();

            if (startIndex >= 0) {
                int endIndex = -1;

                //Find the closing ']' of the tag
                for (int i = startIndex; i < len && string.charAt(i) != ']'; i++) {
                    endIndex = i + 1;
                }
                // Without a ']' the scan stops at len, so an unterminated tag is not returned.
                if (endIndex < len) {
                    returnString = string.substring(startIndex, endIndex + 1);
                }
            }
        }
        return returnString;
    }

    //Removes urls from the message string
    public static String removeUrls(String message) {
        // Splitting on single whitespace yields empty tokens for repeated spaces. They are
        // skipped, so runs of whitespace collapse to one space.
        final String words[] = message.split("\\s");
        StringBuilder sb = new StringBuilder();

        for (String temp : words) {
            try {
                if (temp != null
                        && temp.length() > 0) {
                    new URL(temp);
                }
            } catch (Exception e) {
                sb.append(temp);
                sb.append(" ");
            }
        }

        if (sb.toString() != null && sb.toString().length() > 0) {
            return sb.toString();
        }

        return message;
    }

    public static boolean isMarketInstalled(final Context context) {
        // Requires SDK 8 or newer and an installed com.android.vending package.
        return Build.VERSION.SDK_INT >= 8
                && isPackageInstalled(context, "com.android.vending");
    }

    /**
     * Keys follow the Bundle's keySet order, and both keys and values are URL-encoded. Example:
     * {a: "x y"} gives "a=x+y". A null bundle yields "".
     */
    public static String bundleToQueryString(Bundle parameters) {
        if (parameters == null) {
            return "";
        }

        boolean first = true;
        StringBuilder builder = new StringBuilder();

        for (String key : parameters.keySet()) {
            if (first) {
                first = false;
            } else {
                builder.append("&");
            }
            try {
                builder.append(URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(parameters.getString(key), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return builder.toString();
    }

    /**
     * An empty string returns true. Character.isDigit also accepts non-ASCII digits.
     */
    public static boolean isNumeric(String str) {
        final int length = str.length();
        for (int i = 0; i < length; i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    public static long getCreatedTime(final JSONObject jsonObject, boolean convertToMillis) {
        long createdTime = 0;

        // Tries the field as a number first, optionally seconds times 1000 (1300000000 becomes
        // 1300000000000). If that gives 0, as for a non-numeric ISO 8601 string, it parses the
        // text with IsoDateParser. A missing field or a parse failure returns 0.
        if (jsonObject != null && jsonObject.has("created_time")) {
            createdTime = jsonObject.optLong("created_time");
            if (convertToMillis) {
                createdTime *= DateUtils.SECOND_IN_MILLIS;
            }

            if (createdTime == 0) {
                final String isoString = jsonObject.optString("created_time", null);
                if (isoString != null) {
                    try {
                        createdTime = IsoDateParser.parseDate(isoString).getTimeInMillis();
                    } catch (ParseException e) {
                    }
                }
            }
        }

        return createdTime;
    }

    public static long getUpdatedTime(final JSONObject jsonObject, boolean convertToMillis) {
        long updatedTime = 0;

        // Same two-step read as getCreatedTime, for updated_time.
        if (jsonObject != null && jsonObject.has("updated_time")) {
            updatedTime = jsonObject.optLong("updated_time");
            if (convertToMillis) {
                updatedTime *= DateUtils.SECOND_IN_MILLIS;
            }

            if (updatedTime == 0) {
                final String isoString = jsonObject.optString("updated_time", null);
                if (isoString != null) {
                    try {
                        updatedTime = IsoDateParser.parseDate(isoString).getTimeInMillis();
                    } catch (ParseException e) {
                    }
                }
            }
        }

        return updatedTime;
    }

    public static String extractYoutubeId(final String urlString) {
        final Pattern pattern = Pattern.compile("https?:\\/\\/(?:[0-9A-Z-]+\\.)?(?:youtu\\.be\\/|youtube\\.com\\S*[^\\w\\-\\s])([\\w\\-]{11})(?=[^\\w\\-]|$)(?![?=&+%\\w]*(?:['\"][^<>]*>|<\\/a>))[?=&+%\\w]*",
                Pattern.CASE_INSENSITIVE);

        // This plain substring check returns null before the regex runs for strings with neither
        // host.
        if (!urlString.contains("youtube.com") && !urlString.contains("youtu.be")) {
            return null;
        }

        final Matcher matcher = pattern.matcher(urlString);
        String id = null;

        if (matcher.find() && matcher.groupCount() > 0) {
            try {
                id = matcher.group(1);
            } catch (Exception e) {
            }
        }
        return id;
    }

    public static String findYoutubeUrl(final String message) {
        // Scans from the last word backwards, so the last word that names a YouTube host and
        // parses as a URL is returned. Returns null when there is none.
        final String words[] = message.split("\\s");
        for (int i = (words.length - 1); i >= 0; i--) {
            try {
                final String word = words[i];
                if (word != null
                        && word.length() > 0
                        && (word.contains("youtube.com") || word.contains("youtu.be"))) {
                    new URL(word);
                    return word;
                }
            } catch (Exception e) {
            }
        }

        return null;
    }

    public static boolean isYoutubeSupported(Context context, String url) {
        // All three must hold: a YouTube host appears in the url, SDK is 8 or newer, and the
        // YouTube API service reports SUCCESS.
        return (url.contains("youtube.com") || url.contains("youtu.be"))
                && Build.VERSION.SDK_INT >= 8
                && com.google.android.youtube.player.YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(context)
                == com.google.android.youtube.player.YouTubeInitializationResult.SUCCESS;
    }

}
