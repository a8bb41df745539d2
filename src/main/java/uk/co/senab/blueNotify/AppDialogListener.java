/*
 * Dialog listener whose callback a first runs the parent handling, then copies the current cookie
 * onto the stored account of the user id read from that cookie.
 */
package uk.co.senab.blueNotify;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;

import com.facebook.android.Facebook;
import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountManager2;

public class AppDialogListener extends Facebook.SimpleDialogListener {

	private final Context context;
	
	public AppDialogListener(Context ctx) {
		this.context = ctx;
	}
	
	@Override
	public void a(Dialog dialog, WebView view, String url) {
		super.a(dialog, view, url);
		
		// Store the current cookie on the account of the user it belongs to
		String cookie = FacebookCookies.getFacebookCookie();
		String userId = FacebookCookies.getUserIdFromCookie(cookie);
		
		// Nothing is stored unless a user id, a cookie and a context are all present and an
		// account with that id exists.
		if (userId != null && cookie != null && context != null) {
			Account2 acc = AccountManager2.getAccountById(context, userId);
			if (acc != null) {
				acc.setCookie(context, cookie);
			}
		}
	}

}
