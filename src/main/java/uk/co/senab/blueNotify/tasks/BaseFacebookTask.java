package uk.co.senab.blueNotify.tasks;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import com.handmark.friendcaster.account.Account2;

import uk.co.senab.blueNotify.AppHelper;

/**
 * Base for background tasks. Each task builds its own Facebook client and validates the session
 * against it before execute runs.
 */
public abstract class BaseFacebookTask {

	protected Context context;
	protected Facebook facebook;
	protected Account2 session;
	protected SharedPreferences prefs;
	
	public BaseFacebookTask(Context context, Account2 session) {
		this.context = context;
		this.facebook = AppHelper.createFacebook();
		this.session = session;
		this.session.validateSession(this.context, this.facebook);
		prefs = this.session.getPreferences(context);
	}
	
	/**
	 * Perform requested action on the data need by task
	 */
	public abstract void execute(Intent intent);

	
	/**
	 * Performs a Graph API request on the given path and hands the result
	 * or the error to the listener.
	 * 
	 * @param method
	 * @param bundle
	 * @param listener
	 */
	protected final void requestGraph(String method, Bundle bundle, AsyncFacebookRunner.RequestListener listener) {
    	// Runs synchronously on the calling thread and makes exactly one listener call per
    	// request. Exceptions other than these three propagate to the caller.
    	try {
    	    String response = facebook.request(method, bundle);
    		listener.a(response);
    	} catch (FileNotFoundException e) {
    		listener.a(e);
    	} catch (MalformedURLException e) {
    		listener.a(e);
    	} catch (IOException e) {
    		listener.a(e);
    	}
    }
	
	/**
	 * Performs a REST API request and hands the result or the error to the
	 * listener.
	 * @param bundle
	 * @param listener
	 */
	protected final void requestRest(Bundle bundle, AsyncFacebookRunner.RequestListener listener) {
		try {
    	    String response = facebook.request(bundle);
    		listener.a(response);
    	} catch (FileNotFoundException e) {
    		listener.a(e);
    	} catch (MalformedURLException e) {
    		listener.a(e);
    	} catch (IOException e) {
    		listener.a(e);
    	}
    }
}
