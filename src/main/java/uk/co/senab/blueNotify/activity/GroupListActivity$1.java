/*
 * Long-press handler for the group list: it reads the pressed row's object, puts one fave entry in
 * quickActions, registers a callback bound to that object, and passes the pressed view.
 */
package uk.co.senab.blueNotify.activity;

import android.view.View;
import android.widget.AdapterView;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.IGraphObject;

final class GroupListActivity$1 implements AdapterView.OnItemLongClickListener {
    final GroupListActivity activity;

    GroupListActivity$1(GroupListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterview, View view, int i, long id) {
        IGraphObject item = (IGraphObject) adapterview.getItemAtPosition(i);
        greendroid.widget.l quickActions = new greendroid.widget.l(activity);
        quickActions.a(new greendroid.widget.r(activity, R.drawable.ic_ab_fave, R.string.add_fave));
        quickActions.a(new GroupListActivity$1$1(this, item));
        quickActions.a(view);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
