/*
 * Clicking the action bar resets the list's header position through the activity's package-private
 * listView field.
 */
package uk.co.senab.blueNotify.activity;

import android.view.View;

final class FPlusListActivity$1 implements View.OnClickListener {
    private FPlusListActivity activity;

    FPlusListActivity$1(FPlusListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.listView.resetHeaderPosition();
    }
}
