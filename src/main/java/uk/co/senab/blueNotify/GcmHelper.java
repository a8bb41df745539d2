package uk.co.senab.blueNotify;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountManager2;
import com.turbomanage.httpclient.android.AndroidHttpClient;
import com.turbomanage.httpclient.k;
import com.turbomanage.httpclient.l;

/**
 * Push (C2DM/GCM) registration: the device's registration id, and its
 * registration with the FPlus push server, which pushes to the device when
 * its account has news. The server's address comes from the setting
 * fplus.push.url.
 */
public final class GcmHelper {

    private static final String PREF_REGISTRATION_ID = "c2dm_registration_id";

    public static String getPushUrl() {
        // Read on every call; the paths below are appended with no separator, so the base must end
        // in "/".
        return System.getProperty("fplus.push.url", "http://push.example/");
    }

    public static String getRegistrationId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_REGISTRATION_ID, null);
    }

    public static void setRegistrationId(Context context, String registrationId) {
        // commit() writes to disk before it returns.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PREF_REGISTRATION_ID, registrationId).commit();
    }

    /** The device's id at the push server, kept by C2DMService in the active account's preferences. */
    public static String getDeviceUid(Context context) {
        Account2 account = AccountManager2.getActiveAccount(context);
        // Null when no account is active or the account has no id stored.
        return account != null ? account.getPreferences(context).getString("pref_c2dm_device_uid", null) : null;
    }

    /** Registers the device with the push server, in place of oldId; returns its device id there, or null if refused. */
    public static String registerDevice(String facebookToken, String registrationId, String versionName, String oldId) {
        try {
            // Token, version and old id are URL-encoded; "old" is sent only when a previous id
            // exists.
            return AppHelper.nullIfEmpty(fetchUrl(getPushUrl() + "v2/gcm/register/" + registrationId + "?token="
                    + Uri.encode(facebookToken) + "&version=" + Uri.encode(versionName)
                    + (oldId != null ? "&old=" + Uri.encode(oldId) : "")));
        } catch (k e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Tells the push server that the device is still there; the answer says whether it must register again. */
    public static RegistrationResult keepAlive(String registrationId, String deviceUid, String facebookToken) {
        try {
            String answer = fetchUrl(getPushUrl() + "v2/gcm/heartbeat/" + registrationId + "?device="
                    + Uri.encode(deviceUid) + "&token=" + Uri.encode(facebookToken));
            // The trimmed answer must exactly match an enum name, e.g. "SUCCESS\n" gives SUCCESS;
            // anything else makes valueOf throw, which gives ERROR.
            return answer != null ? RegistrationResult.valueOf(answer.trim()) : RegistrationResult.ERROR;
        } catch (k e) {
            e.printStackTrace();
            return RegistrationResult.ERROR;
        } catch (IllegalArgumentException e) {
            return RegistrationResult.ERROR;
        }
    }

    /** Whether the push server takes new registrations. */
    public static boolean isGcmAccepting() {
        try {
            // Only the exact body "true" counts as accepting; an error or any other body reads as
            // not.
            return "true".equals(fetchUrl(getPushUrl() + "v2/gcm/accepting"));
        } catch (k e) {
            e.printStackTrace();
            return false;
        }
    }

    /** GETs the url; the body of a successful answer, else null. */
    public static String fetchUrl(String url) throws k {
        l response = new AndroidHttpClient().a(url);
        // Returns c() only when a() lies in [200, 300), else null.
        return response.a() >= 200 && response.a() < 300 ? response.c() : null;
    }

    /** Asks the user to log in again, which registers the device for push anew. */
    public static void showReregisterNotification(Context context) {
        Intent login = new Intent("uk.co.senab.blueNotify.action.LOGIN");
        login.putExtra("c2dm", "true");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.icon);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(context.getString(R.string.c2dm_reregister));
        // Dismissed when tapped.
        builder.setAutoCancel(true);
        // With request code 0 and UPDATE_CURRENT, each new notification updates the extras of the
        // same PendingIntent. Newer Android versions require a mutability flag.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, login,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(4542, builder.build());
    }
}
