/*
 * Extends AsyncTask with an optional progress dialog, shown before the work and dismissed after,
 * and with subclass hooks on each side. A subclass calls checkConnection while working; if the
 * last check found no network, onPostExecute shows a no-connection toast.
 */
package uk.co.senab.blueNotify.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.WindowManager;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;

public abstract class FPlusAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	protected Context context;
	/**
	 * Starts true, so the toast appears only when checkConnection was called and reported no
	 * network.
	 */
	private boolean connected = true;
	protected ProgressDialog progressDialog;

	public FPlusAsyncTask(Context context, boolean wantProgressDialog, String message) {
		this.context = context;
		if (wantProgressDialog) {
		    progressDialog = new ProgressDialog(this.context);
		    progressDialog.setMessage(message);
		}
	}
	
	public FPlusAsyncTask(Context context) {
	    this(context, false, null);
	}	

	@Override
	protected final void onPreExecute() {
	    if (progressDialog != null) { 
	        try {
	            progressDialog.show();
	        } catch (WindowManager.BadTokenException e) {}
	    }
		onTaskStart();
	}
	
	/* Called on the UI thread before the background work starts. */
	protected abstract void onTaskStart();
	
	/**
	 * This method is not final, so an override must call super or the dialog stays up and the
	 * toast is lost.
	 */
	@Override
	protected void onPostExecute(Result result) {
		
	    onTaskFinish();
	    
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {} // the dialog may no longer be attached to a window
		}
		
		if (!connected) {
			AppHelper.showToast(context, context.getString(R.string.toast_err_no_connection), false);
		}
	}

	protected abstract void onTaskFinish();
	
	/**
	 * Stores the result for onPostExecute as well as returning it.
	 */
	protected final boolean checkConnection() {
		connected = AppHelper.isNetworkConnected(context);
		return connected;
	}
}
