/*
 * Shows the events list. Data comes from an EventsLoadTask and rows are drawn by
 * EventsListFragment$1. Picking an event opens its profile screen, and when an account is known
 * the user's attendance status for that event travels with the intent as the "rsvp" extra.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.Event;
import com.handmark.friendcaster.account.Account2;

public class EventsListFragment extends FPlusListFragment {

	/**
	 * Row adapter built in createAdapter and handed to the base list fragment.
	 */
	FPlusListFragment<Event>.FPlusListAdapter adapter;

	@Override
	public final void onItemReceived(Serializable item) {
		// Both overloads treat the received item as an Event and open it the same way.
		openEvent((Event) item);
	}

	@Override
	public final void onItemReceived(Object item) {
		openEvent((Event) item);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHeaderTitle(R.string.events);
	}
	
	@Override
	public final void loadData(boolean fromCache) {
		// The fromCache flag is passed as the task's execute argument.
		new EventsLoadTask(this, getActivity()).execute(fromCache);
	}

	@Override
	protected final void createAdapter() {
		adapter = new EventsListFragment$1(this);
		super.setAdapter(adapter);
	}

	private void openEvent(Event event) {
		Intent profileIntent = IntentFactory.profileIntent(event.getId(), false);

		final Account2 account = getAccount();
		if (account != null) {
			// Without an account the intent carries no "rsvp" extra.
			profileIntent.putExtra("rsvp", event.getAttendanceStatus(account.getUserId()));
		}

		startActivity(profileIntent);
	}
}
