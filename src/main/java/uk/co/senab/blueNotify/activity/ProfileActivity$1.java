/*
 * Click listener for the OK button of the upload-failed dialog; it keeps the owning activity but
 * only dismisses the dialog.
 */
package uk.co.senab.blueNotify.activity;

import android.content.DialogInterface;

final class ProfileActivity$1 implements DialogInterface.OnClickListener {

    final ProfileActivity activity;

    ProfileActivity$1(final ProfileActivity activity) {
        this.activity = activity;
    }

    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
