package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult: whether the YouTube service can be
 * used.
 */
public enum YouTubeInitializationResult {
	/**
	 * Only two of the API's results.
	 */
	SUCCESS, SERVICE_MISSING
}
