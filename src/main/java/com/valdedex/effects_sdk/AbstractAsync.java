package com.valdedex.effects_sdk;

import android.os.AsyncTask;

/**
 * A task that prepares on the calling thread, works in the background and finishes on the main thread,
 * keeping its values in its params.
 */
abstract class AbstractAsync extends ParamHolder {

	protected void onPreExecute() {
	}

	protected abstract void doBackground();

	protected void onPostExecute(Void result) {
	}

	@SuppressWarnings("deprecation")
	public void execute() {
		// A new AsyncTask on each call, since one AsyncTask can run only once; onPreExecute runs
		// on the thread that calls this.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				AbstractAsync.this.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				doBackground();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				AbstractAsync.this.onPostExecute(result);
			}
		}.execute();
	}
}
