/*
 * Callback tied to the long-pressed group. a(0) asks the activity to add it as a favourite, and
 * any other value does nothing.
 */
package uk.co.senab.blueNotify.activity;

import uk.co.senab.blueNotify.model.IGraphObject;

final class GroupListActivity$1$1 implements greendroid.widget.c {
    private GroupListActivity$1 outer;
    private IGraphObject graphObject;

    GroupListActivity$1$1(GroupListActivity$1 outer, IGraphObject graphObject) {
        this.outer = outer;
        this.graphObject = graphObject;
    }

    @Override
    public final void a(int i) {
        switch (i) {
            case 0:
                outer.activity.addFavourite(graphObject);
                break;
        }
    }
}
