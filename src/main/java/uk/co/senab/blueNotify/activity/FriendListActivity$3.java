/*
 * Live filter for the friend grid. Each text change is passed to the adapter's filter, and changes
 * made before setupAdapter has built an adapter are ignored. The before and after callbacks do
 * nothing.
 */
package uk.co.senab.blueNotify.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class FriendListActivity$3 implements TextWatcher {
    private FriendListActivity activity;

    FriendListActivity$3(FriendListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (activity.adapter != null) {
            activity.adapter.getFilter().filter(s);
        }
    }
}
