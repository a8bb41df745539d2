/*
 * Callback tied to the long-pressed graph object. When a(0) is called it asks the activity to add
 * that object as a favourite; any other index does nothing.
 */
package uk.co.senab.blueNotify.activity;

import uk.co.senab.blueNotify.model.IGraphObject;

final class EventListActivity$2$1 implements greendroid.widget.c {
    private EventListActivity$2 outer;
    private IGraphObject graphObject;

    EventListActivity$2$1(EventListActivity$2 outer, IGraphObject graphObject) {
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
