/*
 * Long-press handler for the friend grid: it reads the pressed user and adds a fave entry and then
 * a remove entry to quickActions, in that order. It then registers a callback bound to that user
 * and passes the pressed view.
 */
package uk.co.senab.blueNotify.activity;

import android.view.View;
import android.widget.AdapterView;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.User;

final class FriendListActivity$2 implements AdapterView.OnItemLongClickListener {
    final FriendListActivity activity;

    FriendListActivity$2(FriendListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterview, View view, int i, long id) {
        User user = (User) adapterview.getItemAtPosition(i);
        greendroid.widget.l quickActions = new greendroid.widget.l(activity);
        quickActions.a(new greendroid.widget.r(activity, R.drawable.ic_ab_fave, R.string.add_fave));
        quickActions.a(new greendroid.widget.r(activity, R.drawable.ic_ab_remove, R.string.remove));
        quickActions.a(new FriendListActivity$2$1(this, user));
        quickActions.a(view);
        // Returning true consumes the long press, so no tap reaches onItemClicked.
        return true;
    }
}
