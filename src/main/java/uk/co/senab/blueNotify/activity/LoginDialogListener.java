/*
 * Relays the outcome of a Facebook login dialog to LoginEvents. Completion counts as success, and
 * its result bundle is ignored. Dialog errors, Facebook errors and cancellation are all reported
 * as login errors with a message. For cancellation the message is a fixed English string.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Context;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.FacebookError;

import uk.co.senab.blueNotify.AppDialogListener;
import uk.co.senab.blueNotify.LoginEvents;

final class LoginDialogListener extends AppDialogListener {

    public LoginDialogListener(Context context) {
        super(context);
    }

    @Override
    public final void onComplete(Bundle paramBundle) {
        LoginEvents.onLoginSuccess();
    }

    @Override
    public final void onError(DialogError paramDialogError) {
        LoginEvents.onLoginError(paramDialogError.getMessage());
    }

    @Override
    public final void onFacebookError(FacebookError paramFacebookError) {
        LoginEvents.onLoginError(paramFacebookError.getMessage());
    }

    @Override
    public final void onCancel() {
        LoginEvents.onLoginError("Action Canceled");
    }
}
