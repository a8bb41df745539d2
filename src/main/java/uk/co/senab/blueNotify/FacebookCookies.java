package uk.co.senab.blueNotify;

import android.webkit.CookieManager;

import com.facebook.android.Facebook;

/**
 * The Facebook session cookie that the login left in the web views' cookie store, and the user it belongs to.
 */
public final class FacebookCookies {

	public static String getFacebookCookie() {
		return CookieManager.getInstance().getCookie(Facebook.getGraphUrl(true));
	}

	/** The user id of the cookie's c_user entry, or null. */
	public static String getUserIdFromCookie(String cookie) {
		if (cookie != null) {
			for (String part : cookie.split(";")) {
				// The limit of 2 keeps any "=" inside the value, e.g. "c_user=12=3" gives "12=3".
				String[] pair = part.trim().split("=", 2);
				// Exact, case-sensitive name; the first c_user entry wins.
				if (pair.length == 2 && "c_user".equals(pair[0])) {
					return pair[1];
				}
			}
		}
		return null;
	}
}
