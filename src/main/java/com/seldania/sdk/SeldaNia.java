package com.seldania.sdk;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.seldania.sdk.InitializeTask.CompletionListener;
import com.seldania.sdk.params.ParamsFile;
import com.seldania.sdk.phonegap.api.BTWebViewDelegate;
import com.seldania.sdk.phonegap.api.BTWebViewDelegate.Template;
import com.seldania.sdk.util.BtLog;
import com.seldania.sdk.util.Debug;

/**
 * A static facade. Its state is assigned once by initWithAppId() and shared by every caller.
 */
public class SeldaNia {

    public static final String VERSION = "1.2.1";
    private static EnvironmentInfo envInfo;
    private static UrlBuilder urlBuilder;
    private static String hostAppId;
    private static Application hostApplication;
    private static Debug debug = Debug.DEBUGGING_OFF;
    static BTWebViewDelegate appWallDelegate;
    static BTWebViewDelegate bannerDelegate;
    private static Activity hostActivity;
    private static boolean isInitialized = false;

    private SeldaNia() {}

    public static boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Returns a view containing a Blu Trumpet app wall, with its header shown.
     *
     * <p/>You should call this method after calling {@link SeldaNia#initWithAppId}.
     *
     * @return A view representing the Blu Trumpet app wall.
     */
    public static View getAppWall() {
        return getAppWall(true);
    }

    /**
     * Returns a view containing a Blu Trumpet app wall.
     *
     * <p/>You should call this method after calling {@link SeldaNia#initWithAppId}.
     *
     * <p/>Behaves similarly to {@link #getAppWall()} except that it allows suppressing the header displayed at the top of the app wall.
     *
     * @param showHeader whether the header is shown
     * @return A view representing the Blu Trumpet app wall.
     */
    public static View getAppWall(boolean showHeader) {
        if ( !isInitialized) throw new IllegalStateException("Blu Trumpet SDK is not initialized. Please call initWithAppId()");
        // The cached view may still be attached to an earlier parent. Android rejects adding a
        // view that already has a parent, so it is detached first.
        onRestoreInstanceState(appWallDelegate);
        appWallDelegate.setHeaderShown(showHeader);
        return appWallDelegate.getAppView();
    }

    public static View getBanner() {
        if ( !isInitialized) throw new IllegalStateException("Blu Trumpet SDK is not initialized. Please call initWithAppId()");
        onRestoreInstanceState(bannerDelegate);
        return bannerDelegate.getAppView();
    }

    /**
     * Initializes the Blu Trumpet SDK. This must be called before any other methods
     * described here.
     *
     * @param seldaniaAppId Your Blu Trumpet app ID
     * @param storeType the {@link StoreType} the app is published at
     */
    public synchronized static void initWithAppId(String seldaniaAppId, StoreType storeType, Activity activity) {
        if (activity == null) throw new IllegalArgumentException("You must provide a valid activity");
        if (seldaniaAppId == null) throw new IllegalArgumentException("You must provide a valid appId");
        if (storeType == null) throw new IllegalArgumentException("You must provide a non-null storeType");
        if (isInitialized) {
            BtLog.log(Log.INFO, "initWithAppId() called more than once");
            return;
        }

        debug.markInitializationTime();
        BtLog.setLogLevel(debug.logLevel);

        hostActivity = activity;
        hostAppId = seldaniaAppId;
        hostApplication = hostActivity.getApplication();
        // The Application is passed as the Context, and the activity is passed separately.
        envInfo = new EnvironmentInfo(hostApplication, hostActivity, hostAppId, storeType, debug);
        // Debug URLs, when configured, replace the production URL builder.
        urlBuilder = debug.hasDebugUrls() ? debug.getDebugUrlBuilder(envInfo) : new UrlBuilder(envInfo);
        appWallDelegate = new BTWebViewDelegate(hostActivity, urlBuilder, envInfo, Template.APP_WALL);
        bannerDelegate = new BTWebViewDelegate(hostActivity, urlBuilder, envInfo, Template.BANNER);

        BtLog.log(Log.INFO, "Initializing Blu Trumpet SDK " + SeldaNia.VERSION + ", appId=\"" + hostAppId + "\"");

        // Both delegates already exist here, so the task's completion callback can reach them.
        beginInitializeTask();
        isInitialized = true;
    }

    static void beginInitializeTask() {
        // AsyncTask.execute() is expected to be called from the main thread.
        new InitializeTask(urlBuilder, envInfo, new CompletionListener() {
            public void onInitializationComplete(ParamsFile paramsFile) {
                // Called from onProgressUpdate on the main thread, before any beacon is sent.
                appWallDelegate.onInitializationComplete(paramsFile);
                bannerDelegate.onInitializationComplete(paramsFile);
            }
        }).execute();
    }

    private static void onRestoreInstanceState(BTWebViewDelegate delegate) {
        WebView appView = delegate.getAppView();
        if (appView.getParent() != null) {
            ((ViewGroup)appView.getParent()).removeView(appView);
        }
    }

}
