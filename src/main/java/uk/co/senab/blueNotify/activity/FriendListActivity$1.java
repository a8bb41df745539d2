/*
 * Forwards grid taps to FriendListActivity.onItemClicked and drops the row id, which that method
 * does not take.
 */
package uk.co.senab.blueNotify.activity;

import android.view.View;
import android.widget.AdapterView;

final class FriendListActivity$1 implements AdapterView.OnItemClickListener {
    private FriendListActivity activity;

    FriendListActivity$1(FriendListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        activity.onItemClicked(parent, v, position);
    }
}
