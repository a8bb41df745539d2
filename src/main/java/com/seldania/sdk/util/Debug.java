/*
 * Holds developer switches for the SDK and, when event timing is on, records a timeline of named
 * events measured from a marked start time. The constructor creates the event list, the listener
 * list and a Handler only when eventTimingEnabled is true, so the listener and timing accessors
 * depend on that case. recordOneTimeEvent, recordStartEvent and recordEndEvent each stamp the
 * milliseconds since markInitializationTime and append through recordEvent, which posts listener
 * callbacks to the Handler's thread. Override URLs set by setDebugUrls are read by DebugUrlBuilder
 * on each call, falling back to the inherited UrlBuilder result when an override is null.
 */
package com.seldania.sdk.util;

import android.os.Handler;

import com.seldania.sdk.EnvironmentInfo;
import com.seldania.sdk.UrlBuilder;
import com.seldania.sdk.params.ParamsFile;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Debug can be used to enable certain developer or debugging features. This class is not necessary for normal SDK
 * use.
 */
public class Debug {
    public boolean paramsCacheEnabled = true;

    public boolean actLikeFirstRun = false;

    public boolean fetchParamsFromStaging = false;

    public boolean eventTimingEnabled = false;

    public boolean enableHttpLogging = false;

    public boolean enableWebViewCache = true;

    public boolean loadOffscreenWebView = false;

    public int logLevel;

    /* Debug urls */
    String customParamsUrl = null;
    /**
     * Package-private so DebugUrlBuilder can read them directly; null means the inherited URL is
     * used, and hasDebugUrls is true when any of the five is non-null.
     */
    String customAppWallUrl = null;
    String customBannerUrl = null;
    String customLaunchBeaconUrl = null;
    String customConversionUrl = null;

    /**
     * Built with new Handler(), which binds to the Looper of the thread constructing this Debug,
     * so listener callbacks run on that thread and it must have a Looper when timing is enabled.
     */
    private Handler mainThreadHandler;
    /**
     * Events in recording order; null unless eventTimingEnabled was true at construction.
     */
    private List<EventTimingInfo> sequentialEvents;
    List<TimingEventListener> timingEventListeners;

    /**
     * Epoch milliseconds set by markInitializationTime; it stays 0 until then, so earlier event
     * times come out as raw epoch values.
     */
    private long initializationTime;

    /**
     * Default settings: params cache and WebView cache on, every other switch off, log level 5;
     * timing is off, so the lists and Handler stay null.
     */
    public static final Debug DEBUGGING_OFF = new Debug(true, false, false, false,
            false, true, false, 5);

    public Debug(boolean paramsCacheEnabled, boolean actLikeFirstRun, boolean fetchParamsFromStaging,
                 boolean eventTimingEnabled, boolean plainHttpEnabled, boolean enableWebViewCache,
                 boolean loadOffscreenWebView, int logLevel) {
        this.paramsCacheEnabled = paramsCacheEnabled;
        this.actLikeFirstRun = actLikeFirstRun;
        this.fetchParamsFromStaging = fetchParamsFromStaging;
        this.eventTimingEnabled = eventTimingEnabled;
        this.enableHttpLogging = plainHttpEnabled;
        this.enableWebViewCache = enableWebViewCache;
        this.loadOffscreenWebView = loadOffscreenWebView;
        this.logLevel = logLevel;

        // Timing state is created only here, so setting the public eventTimingEnabled field after
        // construction does not allocate the lists or the Handler.
        if (eventTimingEnabled) {
            sequentialEvents = new ArrayList<EventTimingInfo>();
            timingEventListeners = new ArrayList<TimingEventListener>();
            mainThreadHandler = new Handler();
        }
    }

    /**
     * Returns this for chaining after the constructor; a null argument keeps the inherited URL for
     * that endpoint.
     */
    public Debug setDebugUrls(String paramsUrl, String appWallUrl, String bannerUrl, String launchBeaconUrl, String conversionUrl) {
        this.customParamsUrl = paramsUrl;
        this.customAppWallUrl = appWallUrl;
        this.customBannerUrl = bannerUrl;
        this.customLaunchBeaconUrl = launchBeaconUrl;
        this.customConversionUrl = conversionUrl;
        return this;
    }

    public boolean hasDebugUrls() {
        return customParamsUrl != null || customAppWallUrl != null || customBannerUrl != null
                || customLaunchBeaconUrl != null || customConversionUrl != null;
    }

    /**
     * The builder keeps a reference to this Debug, so later setDebugUrls calls still change the
     * URLs it returns.
     */
    public UrlBuilder getDebugUrlBuilder(EnvironmentInfo environmentInfo) {
        // Our custom version of UrlBuilder
        return new DebugUrlBuilder(this, environmentInfo);
    }

    /**
     * Needs a Debug built with event timing on, since the listener list is otherwise null.
     */
    public void addTimingEventListener(TimingEventListener eventListener) {
        timingEventListeners.add(eventListener);
    }

    public void removeTimingEventListener(TimingEventListener eventListener) {
        timingEventListeners.remove(eventListener);
    }

    public void resetTimingEvents() {
        sequentialEvents.clear();
    }

    /**
     * Returns the live list rather than a copy, so later events and resetTimingEvents show through
     * it.
     */
    public List<EventTimingInfo> getTimingEvents() {
        return sequentialEvents;
    }

    /**
     * Call before recording; every eventTime is the offset in ms from this moment.
     */
    public void markInitializationTime() {
        initializationTime = System.currentTimeMillis();
    }

    public void recordOneTimeEvent(String name) {
        if (eventTimingEnabled) {
            recordEvent(new EventTimingInfo(EventTimingInfo.Type.ONE_TIME, name, null, getMsSinceMark()));
        }
    }

    public void recordStartEvent(String name) {
        if (eventTimingEnabled) {
            recordEvent(new EventTimingInfo(EventTimingInfo.Type.START, name, null, getMsSinceMark()));
        }
    }

    /**
     * Duration is measured from the latest recorded event with the same name, whatever its type;
     * e.g. a START at 120 ms and an END at 470 ms give eventTime 470 and duration 350. With no
     * earlier event of that name it logs at level 5 and still records the END with duration -1.
     */
    public void recordEndEvent(String name) {
        if (eventTimingEnabled) {
            EventTimingInfo startEvent = findStartEvent(name);
            if (startEvent == null) {
                BtLog.log(5, String.format("No start event found, name=\"%s\"", name));
            }

            long currentEventTime = getMsSinceMark();
            recordEvent(new EventTimingInfo(EventTimingInfo.Type.END, name, null, currentEventTime,
                    startEvent == null ? -1 : currentEventTime - startEvent.eventTime));
        }
    }

    /**
     * The event is appended at once, while listeners are notified later on the Handler's thread,
     * iterating the listener list as it is then; with no listeners nothing is posted.
     */
    private void recordEvent(final EventTimingInfo eventTimingInfo) {
        sequentialEvents.add(eventTimingInfo);

        if (!timingEventListeners.isEmpty()) {
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (TimingEventListener listener : timingEventListeners) {
                        listener.onEventAdded(eventTimingInfo);
                    }
                }
            });
        }
    }

    private long getMsSinceMark() {
        return System.currentTimeMillis() - initializationTime;
    }

    private EventTimingInfo findStartEvent(String name) {
        // Scans from newest to oldest so a repeated name pairs with its most recent occurrence.
        for (int i = sequentialEvents.size() - 1 ; i >= 0; --i) {
            EventTimingInfo event = sequentialEvents.get(i);
            if (event.name.equals(name)) {
                return event;
            }
        }
        return null;
    }

    /**
     * The url builder that puts custom urls into effect when they
     * are present on the debug class.
     */
    static class DebugUrlBuilder extends UrlBuilder {
        final Debug debug;
        public DebugUrlBuilder(Debug debug, EnvironmentInfo environmentInfo) {
            super(environmentInfo);
            this.debug = debug;
        }

        @Override
        public String getParamsUrl() {
            return debug.customParamsUrl != null ? debug.customParamsUrl : super.getParamsUrl();
        }

        @Override
        public String getAppWallUrl(ParamsFile paramsFile, boolean otherAppCheck) {
            // When the override is set, paramsFile and otherAppCheck are ignored and the same
            // fixed URL comes back on every call.
            return debug.customAppWallUrl != null ? debug.customAppWallUrl : super.getAppWallUrl(paramsFile, otherAppCheck);
        }

        @Override
        public String getBannerUrl(ParamsFile paramsFile) {
            return debug.customBannerUrl != null ? debug.customBannerUrl : super.getBannerUrl(paramsFile);
        }

        @Override
        public String getConversionUrl(ParamsFile paramsFile, String eventName) {
            return debug.customConversionUrl != null ? debug.customConversionUrl : super.getConversionUrl(paramsFile, eventName);
        }

        @Override
        public String getLaunchBeaconUrl(ParamsFile paramsFile) {
            return debug.customLaunchBeaconUrl != null ? debug.customLaunchBeaconUrl : super.getLaunchBeaconUrl(paramsFile);
        }
    }

    /**
     * This class holds the names for all of the events the SDK records.
     */
    public static class EventNames {
        public static final String EVENT_INITIALIZE = "Initialization";
        public static final String EVENT_FETCH_PARAMS_FILE = "Fetch params file";
        /**
         * A String.format pattern with one %s; recordEndEvent matches names with equals, so the
         * START and END must pass the identical formatted string.
         */
        public static final String EVENT_LOAD_ADS_FORMAT = "Loading ads - %s";
        public static final String EVENT_LOAD_ERROR = "Error loading";
        public static final String EVENT_INITIALIZE_ERROR = "Error initializing";
        public static final String EVENT_ICONS_LOADED = "Icons loaded";
        public static final String EVENT_SEND_CONVERSIONS = "Send conversions";
        public static final String EVENT_SHOW_LOADING_PAGE = "Showing loading page";
        public static final String EVENT_LAUNCH_BEACON = "Send launch beacon";
    }

    /**
     *
     * EventTimingInfo is the data type used to record information about events. For more information about how this
     * class is used see {@link com.seldania.sdk.util.Debug}.
     */
    public static class EventTimingInfo {
        public enum Type {
            /** Special value to indicate an event that doesn't start or end anything */
            ONE_TIME,
            /** The first event of a start/end event pair */
            START,
            /** The last event of a start/end event pair */
            END,
        }

        public Type type;
        public String name;
        /**
         * Every recorder in Debug passes null here.
         */
        public String extra;
        /** The ms since mark the event occurred */
        public long eventTime;
        /**
         * For END events, it's the duration in ms
         */
        public long duration;

        /**
         * Leaves duration at 0, as used for the ONE_TIME and START events recorded by Debug.
         */
        public EventTimingInfo(Type type, String name, String extra, long eventTime) {
            this(type, name, extra, eventTime, 0);
        }

        public EventTimingInfo(Type type, String name, String extra, long eventTime, long duration) {
            this.type = type;
            this.name = name;
            this.extra = extra;
            this.eventTime = eventTime;
            this.duration = duration;
        }
    }

    /**
     *
     * The TimingEventListener can be attached to the current
     * {@link com.seldania.sdk.util.Debug} instance to receive notifications about SDK
     * timing events.
     */
    public interface TimingEventListener {
        /**
         * Runs on the Handler's thread after the event is already in the timing list.
         */
        void onEventAdded(EventTimingInfo event);
    }
}
