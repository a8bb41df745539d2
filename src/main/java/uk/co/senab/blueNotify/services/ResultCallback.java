/*
 * The Handler given at construction is where FetchRunnable posts onStart and onResult; a null
 * handler means neither is called.
 */
package uk.co.senab.blueNotify.services;

import android.os.Handler;

public abstract class ResultCallback<T> {

	private final Handler handler;

	public ResultCallback(Handler h) {
		this.handler = h;
	}

	public abstract void onStart();

	public abstract void onResult(T t);

	public final Handler getHandler() {
		return handler;
	}

}
