/*
 * Background task that loads checkins from the activity's request service and hands them to
 * CheckinsMapActivity through its checkins field and deliverCheckins. The refresh flag chosen in
 * doInBackground carries over into onPostExecute. Around the load, onTaskStart and onTaskFinish
 * update the activity's busy state and the loading state of its pane fragments.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.List;

import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.fragments.FPlusFragmentInterface;
import uk.co.senab.blueNotify.model.Checkin;
import uk.co.senab.blueNotify.services.FacebookRequestService;

final class CheckinsMapLoadTask extends FPlusAsyncTask {
	final CheckinsMapActivity activity;
	private boolean refresh;

	@Override
	protected final Object doInBackground(Object[] aobj) {
		List<Checkin> obj;
		// aobj must hold a Boolean as its first element. Keeping it in a field lets onPostExecute
		// see the final refresh mode, including the switch made by the fallback below.
		refresh = ((Boolean[]) aobj)[0].booleanValue();
		// A forced refresh with no connection returns null, so onPostExecute leaves the activity's
		// checkins untouched. A non-forced load still goes to the service.
		if(refresh && !checkConnection()) {
			obj = null;
		} else {
			FacebookRequestService facebookrequestservice = activity.getRequestService();
			if(facebookrequestservice != null) {
				obj = facebookrequestservice.getCheckins(refresh);
				// Nothing cached yet, so fetch fresh data instead
				if(!refresh && (obj == null || obj.size() == 0)) {
					refresh = true;
					obj = facebookrequestservice.getCheckins(refresh);
				}
			} else {
                obj = null;
            }
		}
		return obj;
	}

	@Override
	protected final void onPostExecute(Object obj) {
		List list = (List) obj;
		super.onPostExecute(list);
		if(list != null) {
			activity.checkins = list;
            CheckinsMapActivity.deliverCheckins(activity);
			// setRefreshing(true) is called only when the list came from a non-forced load. A
			// fallback fetch has already set refresh to true, so it skips this call.
			if(!refresh) {
                activity.setRefreshing(true);
            }
		}
	}

	@Override
	protected final void onTaskFinish() {
        activity.setBusy(true);
		setLoadingState(false);
	}

	@Override
	protected final void onTaskStart() {
        activity.setBusy(false);
        setLoadingState(true);
	}

	/**
	 * In single-pane mode, every pager page that implements FPlusFragmentInterface is updated.
	 * Otherwise only the first pane fragment is updated, and it must implement that interface
	 * because it is cast directly.
	 */
	private void setLoadingState(boolean flag) {
		if(activity.isSinglePaneMode()) {
			int count = activity.pagerAdapter.getCount();
			for(int i = 0; i < count; i++) {
				Fragment fragment = activity.pagerAdapter.getItem(i);
				if(fragment instanceof FPlusFragmentInterface) {
                    ((FPlusFragmentInterface) fragment).setLoading(!flag);
                }
			}
		} else {
			((FPlusFragmentInterface) activity.getFirstPaneFragment()).setLoading(!flag);
		}
	}

    public CheckinsMapLoadTask(CheckinsMapActivity checkinsmapactivity, Context context) {
        super(context);
        refresh = false;
        activity = checkinsmapactivity;
    }
}
