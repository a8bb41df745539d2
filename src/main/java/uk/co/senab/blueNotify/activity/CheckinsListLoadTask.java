/*
 * Loads the check-in list off the main thread for CheckinsListActivity and hands the result back
 * to it. doInBackground fetches the list from the activity's FacebookRequestService, falling back
 * to a refreshed fetch when the cached one is empty. onPostExecute stores the list on the
 * activity, delivers it, and starts a refresh when only the non-refreshed list was shown.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Context;

import java.util.List;

import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.fragments.CheckinsListFragment;
import uk.co.senab.blueNotify.model.Checkin;
import uk.co.senab.blueNotify.services.FacebookRequestService;

final class CheckinsListLoadTask extends FPlusAsyncTask {

	private boolean refresh = false;
	
	final CheckinsListActivity activity;

	public CheckinsListLoadTask(CheckinsListActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
	    // The first parameter is the caller's refresh request. This field is overwritten here and
	    // may be flipped below, and onPostExecute reads the final value.
	    refresh = (Boolean)((Boolean[])params)[0];

	    // A non-refresh load goes ahead even without a connection. A refresh needs
	    // checkConnection() to pass, or the task returns null.
	    if (!refresh || checkConnection()) {
	        FacebookRequestService service = activity.getRequestService();
	        if (service != null) {
	            List<Checkin> checkins = service.getCheckins(refresh);
	            // An empty or null non-refreshed result triggers a second fetch with refresh set
	            // to true. For example, `false` with 0 cached check-ins makes a second, refreshed
	            // call, and onPostExecute then skips its extra refresh.
	            if (!refresh && (checkins == null || checkins.size() == 0)) {
	                refresh = true;
	                checkins = service.getCheckins(refresh);
	            }
	            return checkins;
	        }
	    }
	    return null;
	}

    @SuppressWarnings("unchecked")
	@Override
	protected final void onPostExecute(Object result) {
		List<Checkin> checkins = (List<Checkin>) result;
		super.onPostExecute(checkins);
        if (checkins != null) {
            this.activity.checkins = checkins;
            CheckinsListActivity.deliverCheckins(this.activity);
            // The non-refreshed list has been shown, so this asks the activity to refresh it.
            if (!refresh) {
                this.activity.setRefreshing(true);
            }
        }
	}

	@Override
	protected final void onTaskStart() {
	    activity.setBusy(false);
	}

	@Override
	protected final void onTaskFinish() {
        CheckinsListFragment fragment = (CheckinsListFragment) activity.getFirstPaneFragment();
        if (fragment != null) {
            fragment.setListShown(true);
        }
	    activity.setBusy(true);
	}

}
