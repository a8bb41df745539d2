package com.obderen.sdk;

import android.util.Log;

/**
 * SDK logging. A message is written only if its tag is loggable at the message's level. The level
 * of a tag can be set via ADB:
 * 
 * <pre>
 * adb shell setprop log.tag.[log tag name] [log level]
 * ex. from command line:
 *    adb shell setprop log.tag.com.obderen.sdk DEBUG
 *
 * Valid log levels to use in setprop: 
 * DEBUG, INFO, WARN, ERROR
 * </pre>
 * 
 */
public final class SdkLog {

	/**
	 * Writes debug string to log.
	 * 
	 * @param tag
	 *            Log tag
	 * @param message
	 *            Log message
	 */
	public static void debug(final String tag, final String message) {
		// isLoggable defaults to INFO, so debug messages are dropped unless the tag is raised with
		// setprop. On older releases, tags longer than 23 characters throw
		// IllegalArgumentException. "com.obderen.sdk" is 15.
		if (Log.isLoggable(tag, Log.DEBUG)) {
			Log.d(tag, message);
		}
	}

	/**
	 * Writes information string to log.
	 * 
	 * @param tag
	 *            Log tag
	 * @param message
	 *            Log message
	 */
	public static void info(final String tag, final String message) {
		if (Log.isLoggable(tag, Log.INFO)) {
			Log.i(tag, message);
		}
	}

	/**
	 * Writes error string to log.
	 * 
	 * @param tag
	 *            Log tag
	 * @param message
	 *            Log message
	 */
	public static void error(final String tag, final String message) {
		// Errors are also filtered by tag level, so a tag set above ERROR hides them.
		if (Log.isLoggable(tag, Log.ERROR)) {
			Log.e(tag, message);
		}
	}

	/**
	 * Writes warning string to log.
	 * 
	 * @param tag
	 *            Log tag
	 * @param message
	 *            Log message
	 */
	public static void warn(final String tag, final String message) {
		if (Log.isLoggable(tag, Log.WARN)) {
			Log.w(tag, message);
		}
	}
}
