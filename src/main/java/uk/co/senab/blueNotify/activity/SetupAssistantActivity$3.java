/*
 * OK handler for the login prompt: it starts LoginActivity with the c2dm and
 * extra_from_setup_assistant extras both set to the string "true", and leaves the assistant
 * running underneath.
 */
package uk.co.senab.blueNotify.activity;

import android.content.DialogInterface;
import android.content.Intent;

final class SetupAssistantActivity$3 implements DialogInterface.OnClickListener {

    final SetupAssistantActivity activity;

    SetupAssistantActivity$3(final SetupAssistantActivity activity) {
        this.activity = activity;
    }

    public final void onClick(final DialogInterface dialog, final int id) {
        final Intent i = new Intent(this.activity, LoginActivity.class);
        i.putExtra("c2dm", "true");
        i.putExtra("extra_from_setup_assistant", "true");
        this.activity.startActivity(i);
    }
}
