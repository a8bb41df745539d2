package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the YouTube Android Player API's YouTubeApiServiceUtil: the service is there when the YouTube app
 * is installed.
 */
public final class YouTubeApiServiceUtil {

	static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

	private YouTubeApiServiceUtil() {
	}

	public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
		try {
			// Only installation is checked; the API also reports outdated or disabled services.
			context.getPackageManager().getPackageInfo(YOUTUBE_PACKAGE, 0);
			return YouTubeInitializationResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return YouTubeInitializationResult.SERVICE_MISSING;
		}
	}
}
