/*
 * Runs four separate background jobs chosen by the intent action: refreshing an account's stream,
 * checking for a newer app version, loading or refreshing the ad configuration, and fetching the
 * user's locale. Each branch reads the account or default preferences and does its network work on
 * the service's worker thread. It writes results to preferences, a private file, the application
 * object or a notification. The update, config and locale branches catch their exceptions and end
 * quietly, and a null or unknown action does nothing.
 */
package uk.co.senab.blueNotify.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountManager2;
import com.turbomanage.httpclient.android.a_2;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.FPlusApplication;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.config.AppConfig;
import uk.co.senab.blueNotify.model.StreamPage;
import uk.co.senab.blueNotify.model.User;

public class FacebookIntentRequestService extends IntentService {

    public FacebookIntentRequestService() {
        super("FacebookIntentRequestService");
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        if (action != null) {
            if (action.equals("uk.co.senab.blueNotify.DO_STREAM_UPDATE")) {
                // A missing id extra or an unknown account skips the stream refresh.
                String accountId = intent.getStringExtra("com.handmark.friendcaster.core.accounts.ACCOUNT_ID");
                Account2 accountStore = null;
                if (accountId != null) {
                    accountStore = AccountManager2.getAccountById(getApplicationContext(), accountId);
                }

                if (accountStore != null) {
                    FacebookService service = new FacebookService(this, accountStore, null);
                    StreamPage page = null;

                    SharedPreferences prefs = accountStore.getPreferences(this);
                    String since = null;
                    // If we're saving the position, try and get since param for
                    // first call
                    if (prefs.getBoolean("pref_save_position", false)) {
                        // With save position on, a first fetch supplies the since value for the
                        // main fetch; otherwise since stays null.
                        page = service.getStreamPage(false, null);
                        if (page != null) {
                            since = page.getSince();
                        }
                    }

                    service.getStreamPage(true, since);

                    service.clearUserCache();
                }
            } else if (action.equals("uk.co.senab.blueNotify.APP_UPDATE_CHECK")) {
                try {
                    int currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    a_2 http = new a_2();
                    // The returned string must be just a version code: after trimming, " 42\n"
                    // parses to 42, while non-numeric text throws into the catch below, which
                    // skips both the timestamp and the notification.
                    String html = http.a(System.getProperty("fplus.updates.url", "http://updates.example/") + "flow_latest").c();

                    html = html.trim();
                    int latestVersionCode = Integer.parseInt(html);

                    // Update prefs
                    SharedPreferences.Editor edit = defaultPrefs.edit();
                    // The check time is recorded only after a successful parse, whether or not an
                    // update exists.
                    edit.putLong("new_version_update_last_check", System.currentTimeMillis());
                    edit.commit();

                    // For example, installed 40 against remote 42 shows the notification; an equal
                    // or lower code shows nothing.
                    if (latestVersionCode > currentVersionCode) {
                        // If the version number is greater, there's a new version
                        StringBuilder builder = new StringBuilder(getString(R.string.app_name));
                        builder.append(" ");
                        builder.append(getString(R.string.new_version_title));
                        String title = builder.toString();

                        // Get notification manager
                        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                        // Create builder
                        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(this);
                        notifBuilder.setSmallIcon(R.drawable.icon);
                        notifBuilder.setTicker(title);
                        notifBuilder.setContentTitle(title);
                        notifBuilder.setContentText(getString(R.string.new_version_message));
                        notifBuilder.setAutoCancel(true);
                        notifBuilder.setOnlyAlertOnce(true);
                        // Only vibration is taken from the defaults; the fixed notify id used
                        // below together with setOnlyAlertOnce means a repeat check replaces a
                        // still-showing notice without vibrating again.
                        notifBuilder.setDefaults(Notification.DEFAULT_VIBRATE);

                        // Create market intent
                        PendingIntent pi = PendingIntent.getActivity(this, 0,
                                IntentFactory.marketIntent(getPackageName()),
                                PendingIntent.FLAG_UPDATE_CURRENT);

                        // Set content intent
                        notifBuilder.setContentIntent(pi);

                        // Build notif and show
                        manager.notify(4541, notifBuilder.build());
                    }
                } catch (Exception e) {
                    // Ignore exception
                    e.printStackTrace();
                }
            } else if (action.equals("uk.co.senab.blueNotify.FETCH_AD_CONFIG")) {
                // The config is applied through the application object, so the cached file still
                // takes effect when the network fetch fails.
                final FPlusApplication app = (FPlusApplication) getApplicationContext().getApplicationContext();
                AppConfig config = null;

                // Try and parse config file
                try {
                    // Any exception, such as a missing or unparsable cached file, leaves config
                    // null, which forces a fetch below.
                    config = AppConfig.parse(AppHelper.readFileAsString(getApplicationContext(),
                            "ad_config"));
                    app.setPollingConfigOverride(config);
                } catch (Exception e) {
                }

                // Get last fetched time
                long lastFetched = defaultPrefs.getLong("last_ad_config_update", 0L);

                // 86280000 ms is 23 h 58 min, so a config fetched at 10:00 is stale from 09:58 the
                // next day.
                boolean configExpired = AppHelper.isExpired(lastFetched, 86280000L);

                // If there's no config file loaded or config has expired,
                // attempt to fetch
                if (config == null || configExpired) {
                    try {
                        a_2 http = new a_2();
                        // The file and timestamp are written only after AppConfig.parse accepts
                        // the text, so an invalid download keeps the previous file and fetch time,
                        // and the next run tries again.
                        String html = http.a(System.getProperty("fplus.config.url", "http://config.example/") + "ad_config.json").c();
                        html = html.trim();

                        // Parse the config file. Exception will be thrown if invalid
                        // json
                        config = AppConfig.parse(html);

                        BufferedWriter writer = null;
                        try {
                            // Private mode overwrites the cached file with the new text, the same
                            // file read at the top of this branch.
                            writer = new BufferedWriter(new OutputStreamWriter(
                                    getApplicationContext().openFileOutput("ad_config",
                                            Context.MODE_PRIVATE), "UTF-8"));
                            writer.write(html);
                        } finally {
                            if (writer != null) {
                                writer.flush();
                                writer.close();
                            }
                        }

                        // Update prefs
                        SharedPreferences.Editor editor = defaultPrefs.edit();
                        editor.putLong("last_ad_config_update", System.currentTimeMillis());
                        editor.commit();

                        app.setPollingConfigOverride(config);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (action.equals("uk.co.senab.blueNotify.GET_LOCALE")) {
                // As with the stream refresh, a missing id or unknown account skips the locale
                // fetch.
                String accountId = intent.getStringExtra("com.handmark.friendcaster.core.accounts.ACCOUNT_ID");
                Account2 accountStore = null;
                if (accountId != null) {
                    accountStore = AccountManager2.getAccountById(getApplicationContext(), accountId);
                }

                if (accountStore != null) {
                    try {
                        Bundle params = new Bundle();
                        params.putString("fields",
                                "id,name,first_name,last_name,birthday,about,bio,quotes,updated_time,relationship_status,significant_other,email,website,locale");
                        // The U format asks for dates as Unix timestamps.
                        params.putString("date_format", "U");
                        Facebook facebook = AppHelper.createFacebook();
                        // The session is validated into the Facebook object before the check
                        // below; if that check fails, rawResponse stays null and nothing is
                        // stored.
                        accountStore.validateSession(getApplicationContext(), facebook);
                        String rawResponse = null;
                        if (facebook.a()) {
                            rawResponse = facebook.a("me", params);
                        }

                        User user = null;
                        if (rawResponse != null) {
                            user = User.parse(Util.b(rawResponse), 2);
                        }

                        // Only a non-null locale is written; a failed request, a failed parse or a
                        // missing locale leaves the stored value as it was.
                        if (user != null && user.getLocale() != null) {
                            // Store locale in prefs
                            SharedPreferences prefs = accountStore.getPreferences(getApplicationContext());
                            prefs.edit().putString("pref_facebook_locale", user.getLocale()).commit();
                        }

                    } catch (FacebookError e) {
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
