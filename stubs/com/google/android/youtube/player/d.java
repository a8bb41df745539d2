package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the YouTube Android Player API's YouTubeIntents (obfuscated name kept): the intent that plays a
 * video in the YouTube app, and whether an installed app takes it.
 */
public final class d {

	private d() {
	}

	/** Whether an installed app plays YouTube videos. */
	public static boolean a(Context context) {
		return !context.getPackageManager().queryIntentActivities(a(context, ""), 0).isEmpty();
	}

	/** The intent that plays this video in the YouTube app. */
	public static Intent a(Context context, String videoId) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId)).setPackage(
				YouTubeApiServiceUtil.YOUTUBE_PACKAGE);
	}
}
