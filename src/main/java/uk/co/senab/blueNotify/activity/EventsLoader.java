package uk.co.senab.blueNotify.activity;

import android.content.Context;

import java.util.List;

import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.model.Event;
import uk.co.senab.blueNotify.services.FacebookRequestService;

/** Loads the events list's events: the user's events and the invitations not yet answered. */
final class EventsLoader extends FPlusAsyncTask<Boolean, Void, List<Event>> {

	final EventListActivity activity;

	EventsLoader(EventListActivity activity, Context context) {
		super(context);
		this.activity = activity;
	}

	@Override
	protected final void onTaskStart() {
		activity.setBusy(false);
	}

	@Override
	protected final List<Event> doInBackground(Boolean... force) {
		if (!force[0] || checkConnection()) {
			FacebookRequestService service = activity.getRequestService();
			if (service != null) {
				return service.getEvents();
			}
		}
		return null;
	}

	@Override
	protected final void onPostExecute(List<Event> events) {
		super.onPostExecute(events);
		if (events != null) {
			activity.items.clear();
			activity.items.addAll(events);
			activity.setupAdapter();
		}
	}

	@Override
	protected final void onTaskFinish() {
		activity.setBusy(true);
	}
}
