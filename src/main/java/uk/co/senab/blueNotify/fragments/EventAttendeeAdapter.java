/*
 * List adapter over an event's attendees: the constructor copies the values of the given map into
 * its own list, and getView fills a row with the attendee's picture and name. Each picture view is
 * handed to the fragment's trackImageView. Row order follows the map's values() iteration order,
 * and later changes to the map are not seen.
 */
package uk.co.senab.blueNotify.fragments;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.Event.Attendee;

final class EventAttendeeAdapter extends BaseAdapter {

	final EventAttendeeFragment fragment;

	private ArrayList<Attendee> attendees;

	private LayoutInflater inflater;

	public EventAttendeeAdapter(EventAttendeeFragment fragment, HashMap<String, Attendee> data_) {
		this.fragment = fragment;
		attendees = new ArrayList<Attendee>(data_.size());
		attendees.addAll(data_.values());
		inflater = LayoutInflater.from(fragment.getActivity());
	}

	@Override
	public int getCount() {
		return attendees.size();
	}

	@Override
	public Object getItem(int position) {
		return getAttendee(position);
	}

	private Attendee getAttendee(int position) {
		return attendees.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when convertView is null; a recycled row keeps its views, and
		// the icon URL and name below are overwritten for the current attendee.
		if (convertView == null) {
			convertView = (LinearLayout) inflater.inflate(R.layout.event_attendee_list_item, null);
		}

		Attendee attendee = getAttendee(position);

		AsyncImageView icon = (AsyncImageView) convertView.findViewById(R.id.icon);
		icon.setUrl(AppHelper.buildPictureUrl(false, attendee.getId(), 1));
		fragment.trackImageView(icon);

		TextView nameText = (TextView) convertView.findViewById(R.id.name);
		nameText.setText(attendee.getName());

		return convertView;
	}

}
