/*
 * Lists an event's attendees in up to four sections: attending, maybe, declined and no reply. Each
 * section is a header row followed by an EventAttendeeAdapter, and all of them are joined in one
 * MergeAdapter. The event comes from setEvent or from the saved state under "event", and is
 * written back to the saved state. loadData does nothing, since the attendees come from the event
 * itself. Selecting a row opens that attendee's profile.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;

import java.io.Serializable;
import java.util.HashMap;

import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.Event;

public class EventAttendeeFragment extends FPlusListFragment {
	
	private Event event;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Restoring the event lets the list rebuild after the fragment is recreated, without
		// setEvent being called again.
		if (savedInstanceState != null && savedInstanceState.containsKey("event")) {
			event = (Event) savedInstanceState.getSerializable("event");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// With no event, nothing is saved, and a later onCreate leaves the field null.
		if (event != null)
			outState.putSerializable("event", event);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		startLoading();
	}
	
	/**
	 * createAdapter reads this field; while it is null, no adapter is set.
	 */
	public final void setEvent(Event event) {
		this.event = event;
	}

	@Override
	protected final void createAdapter() {
		// Without an event the method returns without calling setAdapter.
		if (event != null) {
			MergeAdapter adapter = new MergeAdapter();
			LayoutInflater inflater = getActivity().getLayoutInflater();
			
			HashMap<String, Event.Attendee> attend = this.event.getAttendingAttendees();
			// A null map skips both the section and its header. An empty map still adds the
			// header, followed by no rows.
			if (attend != null) {
				ViewGroup header = (ViewGroup) inflater.inflate(R.layout.fragment_header, null);
				((TextView) header.findViewById(R.id.fragment_header_title)).setText(R.string.rsvp_attending);
				header.setVisibility(View.VISIBLE);
				// Passing false adds the header as a disabled item, so it cannot be selected like
				// an attendee row.
				adapter.addView(header, false);
				adapter.addAdapter(new EventAttendeeAdapter(this, attend));
			}
			
			HashMap<String, Event.Attendee> maybe = this.event.getMaybeAttendees();
			if (maybe != null) {
				ViewGroup header = (ViewGroup) inflater.inflate(R.layout.fragment_header, null);
				((TextView) header.findViewById(R.id.fragment_header_title)).setText(R.string.rsvp_maybe);
				header.setVisibility(View.VISIBLE);
				adapter.addView(header, false);
				adapter.addAdapter(new EventAttendeeAdapter(this, maybe));
			}
			
			HashMap<String, Event.Attendee> declined = this.event.getDeclinedAttendees();
			if (declined != null) {
				ViewGroup header = (ViewGroup) inflater.inflate(R.layout.fragment_header, null);
				((TextView) header.findViewById(R.id.fragment_header_title)).setText(R.string.rsvp_declined);
				header.setVisibility(View.VISIBLE);
				adapter.addView(header, false);
				adapter.addAdapter(new EventAttendeeAdapter(this, declined));
			}
			
			HashMap<String, Event.Attendee> noReply = this.event.getNoReplyAttendees();
			if (noReply != null) {
				ViewGroup header = (ViewGroup) inflater.inflate(R.layout.fragment_header, null);
				((TextView) header.findViewById(R.id.fragment_header_title)).setText(R.string.rsvp_noReply);
				header.setVisibility(View.VISIBLE);
				adapter.addView(header, false);
				adapter.addAdapter(new EventAttendeeAdapter(this, noReply));
			}
			
			setAdapter(adapter);
		}
	}

	/**
	 * Empty, because every attendee comes from the event already held.
	 */
	@Override
	public final void loadData(boolean forced) {

	}

	private void showAttendee(Event.Attendee attendee) {
		Intent intent = IntentFactory.profileIntent(attendee.getId(), false);
		startActivity(intent);
	}
	
	@Override
	public final void onItemSelected(Serializable attendee) {
		showAttendee((Event.Attendee) attendee);
	}

}
