/*
 * Collects the device and host-app facts the SDK needs: model, trimmed OS version, package, screen
 * size in dp and a device id, plus a first-launch flag kept in private shared preferences. The
 * public constructor reads these from Android when it runs, while the protected one takes them
 * ready-made. The device id is handed over through an InitializeTaskRequirementFuture, so
 * background work can block until identifyDevice has stored it. Screen size is normalised to
 * portrait dp and then bucketed into ScreenSize by height.
 */
package com.seldania.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.seldania.sdk.util.BtLog;
import com.seldania.sdk.util.Debug;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EnvironmentInfo {

    private static final String TAG = EnvironmentInfo.class.getSimpleName();

    private static final String PLATFORM = "Android";

    public static String hostingPlatform;

    public final String deviceName;
    public String deviceId;
    public final String osVersion;
    public final String appPackage;
    public final String seldaNiaAppId;
    /**
     * In dp; measureScreen leaves the width no greater than the height.
     */
    public int deviceWidthInDp;
    public int deviceHeightInDp;

    /**
     * The store the {@link #seldaNiaAppId} pertains to.
     */
    public final StoreType storeType;

    public final Debug debug;

    protected final Context context;
    /**
     * The hosting Activity
     */
    protected final Activity activity;
    protected final SharedPreferences preferences;
    private final InitializeTaskRequirementFuture initializeTaskFuture;

    private static final String SDK_SHARED_PREFS_NAME = "com.seldania.sdk";
    private static final String FIRST_LAUNCH_PREFS_KEY = "firstLaunch";
    public final String platform = PLATFORM;

    public EnvironmentInfo(Context context, Activity activity, String seldaNiaAppId, StoreType storeType, Debug debug) {
        this.context = context;
        this.activity = activity;
        this.preferences = context.getSharedPreferences(SDK_SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        this.seldaNiaAppId = seldaNiaAppId;
        this.storeType = storeType;
        this.debug = debug;
        // This must exist before identifyDevice below, because setDeviceId signals it;
        // measureScreen also needs the context assigned above.
        this.initializeTaskFuture = new InitializeTaskRequirementFuture();

        deviceName = Build.MODEL;
        osVersion = getOsVersion(Build.VERSION.RELEASE);
        appPackage = context.getApplicationInfo().packageName;

        measureScreen();
        identifyDevice();
    }

    /**
     * Builds an instance from the given values without querying the device; the screen is fixed at 304x507 dp.
     * */
    protected EnvironmentInfo(String deviceId, String deviceName, String platformName, String osVersion,
            String appId, String seldaNiaAppId, StoreType storeType, Debug debug,
            Context context, Activity activity, SharedPreferences preferences, InitializeTaskRequirementFuture initializeTaskFuture) {
        // The id is assigned directly rather than through setDeviceId, so the supplied future is
        // not signalled here and its getDeviceId waits until setDeviceId is called.
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.osVersion = osVersion;
        this.appPackage = appId;
        this.seldaNiaAppId = seldaNiaAppId;
        this.storeType = storeType;
        this.deviceWidthInDp = 304;
        this.deviceHeightInDp = 507;
        this.debug = debug;
        this.context = context;
        this.activity = activity;
        this.preferences = preferences;
        this.initializeTaskFuture = initializeTaskFuture;
    }

    public boolean isFirstLaunch() {
        // True while the key has never been written, because the default is true, or whenever
        // debug forces first-run behaviour.
        return debug.actLikeFirstRun || preferences.getBoolean(FIRST_LAUNCH_PREFS_KEY, true);
    }

    public void setFirstLaunch(boolean isFirstLaunch) {
        // commit returns false when the write fails, so the loop repeats until it succeeds. The
        // value written is false, so once this returns isFirstLaunch depends only on
        // debug.actLikeFirstRun.
        while ( !preferences.edit().putBoolean(FIRST_LAUNCH_PREFS_KEY, false).commit()) {} //keep trying
    }

    public InitializeTaskRequirementFuture __getInitializerRequirementFuture() {
        return initializeTaskFuture;
    }

    protected void setDeviceId(String deviceId) {
        BtLog.d(TAG,  String.format("Device identified, id=\"%s\"", deviceId));
        this.deviceId = deviceId;
        // Releases every thread blocked in the future's getDeviceId, even when the id is null.
        initializeTaskFuture.setDeviceId(deviceId);
    }

    /**
     * Keeps the first {major}.{minor} match. For example, "4.4.2" yields "4.4", "5" has no minor
     * group and becomes "5.0", and text with no digits falls back to "2.1".
     */
    protected String getOsVersion(String rawVersion) {

        String osVersion = null;

        //Keep only {major}.{minor}, appending ".0" when there is no minor part
        Pattern patt = Pattern.compile("\\d+(\\.\\d+)?");
        Matcher matcher = patt.matcher(rawVersion);
        if (!matcher.find()) {
            osVersion = "2.1"; //default to 2.1
            BtLog.w(TAG, "Unable to extract {major}.{minor} from rawVersion. Using 2.1, rawVersion=\"%s\"", rawVersion);
        } else {

            BtLog.d(TAG, "Extracted version, version=\"%s\"", matcher.group(0));

            osVersion = matcher.group(0) + (matcher.group(1) == null ? ".0" : "");
        }

        return osVersion;
    }

    protected void measureScreen() {

        DisplayMetrics metrics = getDisplayMetrics();

        // For example, 1080x1920 px at density 3.0 gives 360x640 dp; the int cast drops any
        // fraction.
        this.deviceWidthInDp = (int) (metrics.widthPixels / metrics.density);
        this.deviceHeightInDp = (int) (metrics.heightPixels / metrics.density);

        //Ensure deviceWidth < deviceHeight, since we don't want to consider the orientation
        if (this.deviceWidthInDp > this.deviceHeightInDp) {
            // A landscape reading of 640x360 is swapped to 360x640, so the bucket in getScreenSize
            // does not change with rotation.
            int temp = this.deviceWidthInDp;
            this.deviceWidthInDp = this.deviceHeightInDp;
            this.deviceHeightInDp = temp;
        }
    }

    public ScreenSize getScreenSize() {
        ScreenSize screenSize;
        // Buckets by the longer side: up to 426 is SMALL, 427 to 470 NORMAL, 471 to 640 LARGE, and
        // anything above is XLARGE. The protected constructor's fixed 507 and a 640 dp height both
        // give LARGE.
        if (deviceHeightInDp <= 426) screenSize = ScreenSize.SMALL;
        else if (deviceHeightInDp <= 470) screenSize = ScreenSize.NORMAL;
        else if (deviceHeightInDp <= 640) screenSize = ScreenSize.LARGE;
        else screenSize = ScreenSize.XLARGE;
        return screenSize;
    }

    protected DisplayMetrics getDisplayMetrics() {

        DisplayMetrics metrics = new DisplayMetrics();

        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        // Reads the metrics of the default display through the context's window service.
        windowManager.getDefaultDisplay().getMetrics(metrics);

        return metrics;
    }

    protected void identifyDevice() {

        // The device is identified by its ANDROID_ID
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Settings.Secure.getString returns null when the setting is absent; the null is still
        // passed on and unblocks waiters.
        this.setDeviceId(deviceId);
    }

    @Override
    public String toString() {
        // Reports the PLATFORM constant and leaves out screen size and store type.
        return String.format("EnvironmentInfo(deviceId=\"%s\" deviceName=\"%s\" osVersion=\"%s\" appPackage=\"%s\" platform=\"%s\" debug=%b)",
                deviceId, deviceName, osVersion, appPackage, PLATFORM, debug);
    }

    /**
     * One-shot hand-off of the device id from the thread that identifies the device to the
     * initialization task's background thread.
     */
    public class InitializeTaskRequirementFuture {

        private String deviceId;

        private Object lock;

        private boolean deviceIdSet;

        public InitializeTaskRequirementFuture() {
            lock = new Object();
        }

        public String getDeviceId() {
            synchronized (lock) {
                // Waiting inside a loop means a wakeup before deviceIdSet is true just waits
                // again; once it is set, later calls return immediately.
                while (!deviceIdSet) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {}
                }
                return deviceId;
            }
        }

        public void setDeviceId(String deviceId) {
            synchronized (lock) {
                // A second call overwrites the id for later readers, and notifyAll wakes every
                // current waiter.
                this.deviceId = deviceId;
                deviceIdSet = true;
                lock.notifyAll();
            }
        }

    }

    public enum ScreenSize {
        SMALL, NORMAL, LARGE, XLARGE
    }

}
