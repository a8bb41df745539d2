/*
 * Long-press handler for the event list: it reads the pressed row's object, adds one fave entry to
 * quickActions, registers a callback bound to that object, and passes the pressed view to
 * quickActions.
 */
package uk.co.senab.blueNotify.activity;

import android.view.View;
import android.widget.AdapterView;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.IGraphObject;

final class EventListActivity$2 implements AdapterView.OnItemLongClickListener {
    final EventListActivity activity;

    EventListActivity$2(EventListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterview, View view, int i, long id) {
        IGraphObject item = (IGraphObject) adapterview.getItemAtPosition(i);
        greendroid.widget.l quickActions = new greendroid.widget.l(activity);
        quickActions.a(new greendroid.widget.r(activity, R.drawable.ic_ab_fave, R.string.add_fave));
        quickActions.a(new EventListActivity$2$1(this, item));
        quickActions.a(view);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
