/*
 * OK handler for the restart dialog: it records that the setup assistant has been viewed, starts
 * HomeActivity with the intent flag 67108864 added, and finishes the setup activity.
 */
package uk.co.senab.blueNotify.activity;

import android.content.DialogInterface;
import android.content.Intent;

import uk.co.senab.blueNotify.AppHelper;

final class SetupAssistantActivity$1 implements DialogInterface.OnClickListener {

    final SetupAssistantActivity activity;

    SetupAssistantActivity$1(final SetupAssistantActivity activity) {
        this.activity = activity;
    }

    public final void onClick(final DialogInterface dialog, final int which) {
        AppHelper.setViewedSetupAssistant(this.activity);
        final Intent i = new Intent(this.activity, HomeActivity.class);
        i.addFlags(67108864);
        this.activity.startActivity(i);
        this.activity.finish();
    }
}
