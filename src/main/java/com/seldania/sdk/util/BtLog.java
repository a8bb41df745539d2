/*
 * Writes to the platform log under one tag, dropping any message whose priority is below the level
 * set; d and w prefix the caller's tag and format their arguments before that check.
 */
package com.seldania.sdk.util;

import android.util.Log;

/**
 * The SDK's log: messages below the level set are dropped.
 */
public final class BtLog {
    private static final String TAG = "SeldaNia";
    private static int logLevel = Log.INFO;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void log(int priority, String message) {
        // With the default INFO level, debug and verbose messages are dropped while warnings pass.
        if (priority >= logLevel) {
            Log.println(priority, TAG, message);
        }
    }

    public static void log(int priority, String message, Throwable throwable) {
        log(priority, message + '\n' + Log.getStackTraceString(throwable));
    }

    public static void d(String tag, String format, Object... args) {
        log(Log.DEBUG, tag + ": " + String.format(format, args));
    }

    public static void w(String tag, String format, Object... args) {
        log(Log.WARN, tag + ": " + String.format(format, args));
    }
}
