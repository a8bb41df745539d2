/*
 * Click listener for the Help button of the upload-failed dialog: it opens a help page through an
 * ACTION_VIEW intent and then dismisses the dialog.
 */
package uk.co.senab.blueNotify.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class ProfileActivity$2 implements DialogInterface.OnClickListener {

    final ProfileActivity activity;

    ProfileActivity$2(final ProfileActivity activity) {
        this.activity = activity;
    }

    public final void onClick(final DialogInterface dialog, final int which) {
        // The intent is started through the stored activity because the listener has no context of
        // its own.
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.app-help.example/v5inapp/help-photos.htm")));
        dialog.dismiss();
    }
}
