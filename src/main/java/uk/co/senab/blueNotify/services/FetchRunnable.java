/*
 * Fetches one value from a Provider on whatever thread runs it, then posts onStart and onResult to
 * the callback's Handler so that the callback runs on that handler's thread.
 */
package uk.co.senab.blueNotify.services;

import android.os.Handler;

final class FetchRunnable<T> implements Runnable {

	final ResultCallback<T> callback;

	private final Provider<T> provider;

	private final Handler handler;

	public FetchRunnable(ResultCallback<T> callback, Provider<T> provider) {
		this.callback = callback;
		this.provider = provider;
		handler = (callback != null) ? callback.getHandler() : null;
	}

	@Override
	public final void run() {
		if (callback != null && handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onStart();
				}
			});
		}

		// Runs on the executing thread between the two posts, so the handler always receives
		// onStart before onResult; with no callback or no handler the value is fetched and then
		// dropped.
		final T value = provider.get();

		if (callback != null && handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onResult(value);
				}
			});
		}

	}

}
