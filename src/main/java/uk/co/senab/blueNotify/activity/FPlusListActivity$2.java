/*
 * Pull-to-refresh handler: it sets refreshRequested first, so setLoading will not show the loading
 * header, and then forces a fetch.
 */
package uk.co.senab.blueNotify.activity;

import uk.co.senab.blueNotify.views.OnRefreshListener;

final class FPlusListActivity$2 implements OnRefreshListener {
    private FPlusListActivity activity;

    FPlusListActivity$2(FPlusListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        activity.refreshRequested = true;
        activity.fetchItems(true);
    }
}
