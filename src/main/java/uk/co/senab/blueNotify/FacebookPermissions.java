package uk.co.senab.blueNotify;

import android.net.Uri;

/**
 * Holds constants only.
 */
public final class FacebookPermissions {

	/** Changes to the stored notifications are announced on this URI (DashClock watches it). */
	public static final Uri NOTIFICATIONS_URI = Uri.parse("content://uk.co.senab.blueNotify/notifications");
}
