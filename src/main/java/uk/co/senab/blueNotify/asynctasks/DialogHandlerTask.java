/*
 * Turns the start and result callbacks into template hooks. onStart runs onCancelCleanup, while
 * onResult runs onBeforeResult, dismisses the optional progress dialog, and then passes the value
 * to onResult2.
 */
package uk.co.senab.blueNotify.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import uk.co.senab.blueNotify.services.ResultCallback;

public abstract class DialogHandlerTask<T> extends ResultCallback<T> {

    protected final ProgressDialog progressDialog;
    
    public DialogHandlerTask(Handler handler, Context context, boolean wantProgressDialog, String message) {
        super(handler);
        
        // A null context yields no dialog even when one is requested, so later code checks for
        // null.
        if (wantProgressDialog && context != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
        } else {
            progressDialog = null;
        }
    }
    
    /**
     * Handler-only form; it never creates a dialog.
     */
    public DialogHandlerTask(Handler handler) {
        this(handler, null, false, null);
    }

    @Override
    public final void onStart() {
        onCancelCleanup();
    }

    @Override
    public final void onResult(T result) {
        onBeforeResult();
        
        // The dialog is dismissed only while showing, and any error from dismissing is ignored so
        // onResult2 still runs.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {}
        }
        
        onResult2(result);
    }
    
    protected void onBeforeResult() {}
    
    protected abstract void onResult2(T result);
    
    protected abstract void onCancelCleanup();
    
}
