/*
 * Cancel handler for the restart dialog; it only dismisses the dialog, so the assistant stays
 * open.
 */
package uk.co.senab.blueNotify.activity;

import android.content.DialogInterface;

final class SetupAssistantActivity$2 implements DialogInterface.OnClickListener {

    final SetupAssistantActivity activity;

    SetupAssistantActivity$2(final SetupAssistantActivity activity) {
        this.activity = activity;
    }

    public final void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
