/*
 * Loads the friends list, orders it by birthday day-of-year in doInBackground, and in
 * onPostExecute assigns it to the fragment, rebuilds the adapter and selects the first birthday
 * falling today or later. Refresh is off between onTaskStart and onTaskFinish.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.Context;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.model.User;
import uk.co.senab.blueNotify.services.FacebookRequestService;

final class BirthdayListLoadTask extends FPlusAsyncTask {

	final BirthdayListFragment fragment;

	@Override
	protected void onTaskStart() {
		fragment.setRefreshEnabled(false);
	}

	@Override
	protected void onTaskFinish() {
		fragment.setRefreshEnabled(true);
	}

	public BirthdayListLoadTask(BirthdayListFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	protected List<User> doInBackground(Object... arg0) {
		FacebookRequestService service = fragment.getService();
		if (service != null) {
			List<User> data = service.getFriends();

			if (data != null && data.size() > 1) {
				Collections.sort(data, new Comparator<User>() {

					Calendar startDate = Calendar.getInstance();
					Calendar endDate = Calendar.getInstance();

					@Override
					public int compare(User object1, User object2) {
						startDate.setTimeInMillis(object1.getBirthday());
						endDate.setTimeInMillis(object2.getBirthday());

						// Only DAY_OF_YEAR is compared, so a birthday on day 40 sorts before one
						// on day 200 whatever the birth years.
						final int startDOY = startDate.get(Calendar.DAY_OF_YEAR);
						final int endDOY = endDate.get(Calendar.DAY_OF_YEAR);
						return (startDOY > endDOY) ? 1 : (startDOY < endDOY) ? -1 : 0;
					}
				});
			}

			return data;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object o) {
		List<User> result = (List<User>) o;
		super.onPostExecute(result);

		if (result != null && fragment.isAdded()) {
			fragment.items = result;
			fragment.createAdapter();

			// Select the nearest
			int todaysDate = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
			Calendar tmpCal = Calendar.getInstance();

			// Header views come before the items in the ListView, so item i sits at position i
			// plus the header count.
			int count = fragment.getListView().getHeaderViewsCount();
			final int itemCount = fragment.items.size();
			for (int i = 0; i < itemCount; i++) {

				User user = fragment.items.get(i);
				tmpCal.setTimeInMillis(user.getBirthday());
				// Because items are sorted, the first hit is the nearest: with today at day 100
				// and birthdays on days 50, 120 and 300, index 1 is selected. If every birthday
				// has passed, no selection is made.
				if (tmpCal.get(Calendar.DAY_OF_YEAR) >= todaysDate) {
					fragment.getListView().setSelection(i + count);
					break;
				}

			}
		}
	}

}
