/*
 * Handles push-registration results and push maintenance commands on a worker thread, under a
 * shared partial wake lock. startWithWakeLock takes the static lock before starting the service,
 * and onDestroy releases it and drops it. An intent wrapping an original REGISTRATION broadcast is
 * sorted into error, unregistration or registration handling, which updates GcmHelper's stored
 * registration id and the account's refresh-type preference. Any other intent uses its method
 * extra to choose a server heartbeat or a server-side deregistration. User feedback goes through a
 * main-thread Handler that shows each message's string resource as a toast.
 */
package uk.co.senab.blueNotify.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.widget.Toast;

import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountManager2;
import com.turbomanage.httpclient.k;

import uk.co.senab.blueNotify.AnalyticsTracker;
import uk.co.senab.blueNotify.GcmHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.RegistrationResult;
import uk.co.senab.blueNotify.activity.C2DMFollowActivity;

public class C2DMService extends IntentService {

    /**
     * Shared by every start of this service and volatile, so each thread sees the current lock. It
     * is created lazily and not reference counted, so one release frees it however often it was
     * acquired.
     */
    private static volatile PowerManager.WakeLock wakeLock = null;
    public static void startWithWakeLock(Context context, Intent intent) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(
                    Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, C2DMService.class.getSimpleName());
            wakeLock.setReferenceCounted(false);
        }

        // Acquiring only when not already held keeps repeat starts from stacking; the lock stays
        // held until onDestroy runs after the queued intents finish.
        if (!wakeLock.isHeld())
            wakeLock.acquire();
        context.startService(intent);
    };

    /** Asks GCM for a registration id, which comes back through C2DMReceiver. */
    public static void register(Context context) {
        // Registration is asynchronous: the result comes back later as a REGISTRATION broadcast,
        // which reaches onHandleIntent wrapped as original_intent.
        Intent reregisterIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
        // The empty broadcast PendingIntent lets the registration service identify the calling
        // package.
        reregisterIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        reregisterIntent.putExtra("sender", "YOUR_GCM_SENDER_ID");
        reregisterIntent.setPackage("com.google.android.gsf");
        context.startService(reregisterIntent);
    }

    private Handler handler;
    private Account2 accountStore;

    public C2DMService() {
        super("C2DMService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The active account is captured once per service instance; when it is null, the
        // unregistration, registration and heartbeat paths below do nothing.
        accountStore = AccountManager2.getActiveAccount(getApplicationContext());

        // Built in onCreate, so it is bound to the main thread and can show toasts posted from the
        // worker thread; msg.what carries a string resource id.
        handler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                Toast.makeText(getApplicationContext(), msg.what, Toast.LENGTH_SHORT).show();
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the field to null makes the next startWithWakeLock create a fresh lock.
        if (wakeLock != null) {
            if (wakeLock.isHeld())
                wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A non-null original_intent marks a forwarded broadcast; otherwise the intent is a direct
        // command chosen by its method extra.
        Intent originalIntent = (Intent) intent.getParcelableExtra("original_intent");

        if (originalIntent != null) {
            String originalIntentAction = originalIntent.getAction();
            if (originalIntentAction != null
                    && originalIntentAction.equals("com.google.android.c2dm.intent.REGISTRATION")) {
                String registrationId = originalIntent.getStringExtra("registration_id");
                String errorId = originalIntent.getStringExtra("error");
                String unregistered = originalIntent.getStringExtra("unregistered");

                // Registration error
                if (errorId != null) {
                    AnalyticsTracker.logEvent("c2dm_error_" + errorId, true, true);

                    // SERVICE_NOT_AVAILABLE and any unlisted error code show no toast, but every
                    // error is logged and clears the push refresh type.
                    if (!errorId.equals("SERVICE_NOT_AVAILABLE")) {
                        if (errorId.equals("ACCOUNT_MISSING")) {
                            handler.sendEmptyMessage(R.string.c2dm_account_missing);
                        } else if (errorId.equals("AUTHENTICATION_FAILED")) {
                            handler.sendEmptyMessage(R.string.c2dm_account_auth);
                        } else if (errorId.equals("TOO_MANY_REGISTRATIONS")) {
                            handler.sendEmptyMessage(R.string.c2dm_too_many_registrations);
                        }

                    }
                    clearRefreshType();

                    // Unregistration
                } else if (unregistered != null && accountStore != null) {
                    // Deregister with our server
                    String oldId = GcmHelper.getRegistrationId(getApplicationContext());
                    // The server-side deregister call is made only when an id is stored; if it
                    // throws, the trace is printed and the local id is still cleared.
                    if (oldId != null) {
                        try {
                            GcmHelper.fetchUrl(GcmHelper.getPushUrl() + "v2/gcm/deregister/" + oldId);
                        } catch (k e) {
                            e.printStackTrace();
                        }
                    }

                    GcmHelper.setRegistrationId(getApplicationContext(), null);
                    clearRefreshType();

                    // Registration
                } else if (registrationId != null && accountStore != null) {
                    // If there is no access token, nothing is stored or sent, so the new
                    // registration id is dropped.
                    String facebookToken = accountStore.getAccessToken();

                    // Get our previously stored registrationId
                    String oldId = GcmHelper.getRegistrationId(getApplicationContext());

                    String versionName = null;
                    try {
                        // A p is appended to the version name; if the package lookup fails,
                        // versionName stays null when passed to registerDevice.
                        versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "p";
                    } catch (PackageManager.NameNotFoundException e) {
                    }

                    if (facebookToken != null) {
                        // Store the new registration id
                        GcmHelper.setRegistrationId(getApplicationContext(), registrationId);
                        // Register ID with our server
                        String deviceUid = GcmHelper.registerDevice(facebookToken, registrationId, versionName, oldId);

                        // A non-null device uid means the server accepted the device: the uid is
                        // saved under the freshly looked-up active account, and the account
                        // captured in onCreate switches to c2dm refresh. A null uid reverts to
                        // polling, forgets the id stored just before, and opens C2DMFollowActivity
                        // in a new task, a flag that an activity launched from a service needs.
                        if (deviceUid != null) {
                            // Store deviceUid in the account preferences
                            Context applicationContext = getApplicationContext();
                            Account2 account = AccountManager2.getActiveAccount(applicationContext);
                            if (account != null) {
                                account.getPreferences(applicationContext).edit()
                                        .putString("pref_c2dm_device_uid", deviceUid).commit();
                            }

                            if (accountStore != null) {
                                // Set refresh type to c2dm
                                SharedPreferences.Editor editor = accountStore.getPreferences(getApplicationContext()).edit();
                                editor.putString("pref_refresh_type", "c2dm").commit();
                            }
                            handler.sendEmptyMessage(R.string.c2dm_registration_success);

                        } else {
                            clearRefreshType();
                            GcmHelper.setRegistrationId(getApplicationContext(), null);

                            Intent followIntent = new Intent(this, C2DMFollowActivity.class);
                            followIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(followIntent);
                        }
                    }
                }
            }
        } else {
            // Only method_heartbeat and method_deregister_c2dm_api are acted on; a missing extra
            // or any other value does nothing.
            String s = intent.getStringExtra("method");
            if (s != null) {
                if ("method_heartbeat".equals(s)) {
                    // Check stored deviceUid
                    String oldId = GcmHelper.getRegistrationId(getApplicationContext());
                    String deviceUid = GcmHelper.getDeviceUid(getApplicationContext());
                    if (accountStore != null) {
                        String facebookToken = accountStore.getAccessToken();

                        // Only the three cases below take action; any other result just records
                        // the heartbeat time.
                        RegistrationResult result = GcmHelper.keepAlive(oldId, deviceUid,
                                facebookToken);

                        switch (result) {
                            // If the account still has a non-empty token, the device re-registers;
                            // otherwise the re-register notification is shown.
                            case DEVICE_UID_NOT_FOUND: {
                                String accessToken = accountStore.getAccessToken();
                                if (accessToken != null && accessToken.length() > 0) {
                                    register(getApplicationContext());
                                } else {
                                    GcmHelper.showReregisterNotification(this);
                                }

                                break;
                            }
                            case INVALID_GCM_TOKEN: {
                                register(getApplicationContext());
                                break;
                            }
                            case INVALID_FB_TOKEN: {
                                GcmHelper.showReregisterNotification(this);

                                break;
                            }
                        }

                        // Store date in prefs
                        SharedPreferences.Editor editor = accountStore.getPreferences(getApplicationContext()).edit();
                        // Written after every heartbeat whatever the result, as milliseconds since
                        // the epoch.
                        editor.putLong("pref_c2dm_last_heartbeat", System.currentTimeMillis()).commit();
                    }
                } else if ("method_deregister_c2dm_api".equals(s)) {
                    String oldId = GcmHelper.getRegistrationId(getApplicationContext());
                    if (oldId != null) {
                        try {
                            // Unlike the unregistration branch, this uses the v2/deregister/ path
                            // and leaves the stored registration id and refresh type unchanged.
                            GcmHelper.fetchUrl(GcmHelper.getPushUrl() + "v2/deregister/" + oldId);
                        } catch (k e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the preference only when it currently says c2dm, so any other chosen type survives;
     * a missing key reads as polling.
     */
    private void clearRefreshType() {
        if (accountStore != null) {
            SharedPreferences prefs = accountStore.getPreferences(getApplicationContext());
            String refreshType = prefs.getString("pref_refresh_type", "polling");
            if ("c2dm".equals(refreshType)) {
                prefs.edit().remove("pref_refresh_type").commit();
            }
        }
    }
}
