/*
 * Holds a calendar event parsed from Graph API JSON, including the current user's RSVP and
 * optional attendee lists grouped by reply. parseEvents walks a data array through parseEvent,
 * which reads the core fields, maps rsvp_status to a numeric code and fills four attendee maps
 * through parseAttendees. getAttendanceStatus answers with the same codes: 0 attending, 1
 * declined, 2 maybe, 3 otherwise.
 */
package uk.co.senab.blueNotify.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotify.AppHelper;

public class Event implements IGraphObject {
	private static final long serialVersionUID = -8434928025696221916L;

	private String id;
	private String name;
	private String ownerId;
	private String ownerName;
	private String location;

	private String description;

	/**
	 * Both times are in milliseconds, because parseEvent multiplies the JSON start_time and
	 * end_time by 1000.
	 */
	private long startTime;
	private long endTime;
	private long updatedTime;

	/**
	 * -1 means no rsvp_status was given; otherwise it holds one of the codes 0 to 3 used by
	 * getAttendanceStatus.
	 */
	private int selfAttending = -1;

	/**
	 * Each map is keyed by user id and stays null when the JSON lacks that list or the list is
	 * empty.
	 */
	private HashMap<String, Attendee> noReply;
	private HashMap<String, Attendee> attending;
	private HashMap<String, Attendee> maybe;
	private HashMap<String, Attendee> declined;

	public Event(String id, String name, String ownerId, String ownerName,
			String description, long startTime, long endTime,
			long updatedTime, String location, int selfAttending) {
		this.id = id;
		this.name = name;
		this.ownerId = ownerId;
		this.ownerName = ownerName;
		this.description = description;
		this.startTime = startTime;
		this.endTime = endTime;
		this.location = location;
		this.updatedTime = updatedTime;
		this.selfAttending = selfAttending;
	}

	public final String getOwnerId() {
		return ownerId;
	}

	public final String getOwnerName() {
		return ownerName;
	}

	public final String getDescription() {
		return description;
	}

	public final long getStartTime() {
		return startTime;
	}

	public final long getEndTime() {
		return endTime;
	}

	public final String getLocation() {
		return location;
	}

	@Override
	public final String getId() {
		return id;
	}

	@Override
	public final String getName() {
		return name;
	}

	public final int getAttendanceStatus(final String id) {
		// A known RSVP is returned for any id passed in. Otherwise the id is looked up in
		// attending, declined and maybe in that order, and 3 is returned when none contains it,
		// including when all three maps are null.
		if (selfAttending != -1) {
			return selfAttending;
		} else if (attending != null && attending.containsKey(id)) {
			return 0;
		} else if (declined != null && declined.containsKey(id)) {
			return 1;
		} else if (maybe != null && maybe.containsKey(id)) {
			return 2;
		} else {
			return 3;
		}
	}

	public final HashMap<String, Attendee> getNoReplyAttendees() {
		return noReply;
	}

	public final HashMap<String, Attendee> getAttendingAttendees() {
		return attending;
	}

	public final HashMap<String, Attendee> getMaybeAttendees() {
		return maybe;
	}

	public final HashMap<String, Attendee> getDeclinedAttendees() {
		return declined;
	}

	public static List<Event> parseEvents(final JSONObject json) {
		List<Event> singleList = null;
		try {
			singleList = new ArrayList<Event>();

			// First we'll check if we have an array to parse
			final JSONArray data = json.getJSONArray("data");
			// An empty data array yields null rather than an empty list. A JSONException returns
			// the list as filled so far, which is empty if data itself is missing.
			if (data.length() == 0) {
				singleList = null;
			} else {
				int i = 0, l = data.length();

				while (i < l) {
					Event event = parseEvent(data.getJSONObject(i++));
					if (event != null) {
						singleList.add(event);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return singleList;
	}

	public static Event parseEvent(final JSONObject json) {
		Event event = null;

		try {
			String eventOwnerId = null, eventOwnerName = null;
			if (json.has("owner")) {
				final JSONObject owner = json.getJSONObject("owner");
				eventOwnerId = owner.getString("id");
				eventOwnerName = owner.getString("name");
			}

			// id, name, start_time and end_time are required, and a missing one makes parseEvent
			// return null.
			final String id = json.getString("id");

			final String name = json.getString("name");

			String descript = null;
			if (json.has("description")) {
				descript = json.getString("description");
			}

			final long startTime = (json.getLong("start_time") * 1000);
			final long endTime = (json.getLong("end_time") * 1000);

			long updated = 0;
			if (json.has("updated_time")) {
				updated = AppHelper.getUpdatedTime(json, true);
			}

			String location = null;
			if (json.has("location")) {
				location = json.getString("location");
			}

			int selfAttending = -1;
			// Maps rsvp_status to the codes getAttendanceStatus uses: attending gives 0, declined
			// 1, unsure 2, and any other value 3.
			if (json.has("rsvp_status")) {
				final String stat = json.getString("rsvp_status");
				if ("attending".equals(stat)) {
					selfAttending = 0;
				} else if ("unsure".equals(stat)) {
					selfAttending = 2;
				} else if ("declined".equals(stat)) {
					selfAttending = 1;
				} else {
					selfAttending = 3;
				}
			}

			event = new Event(id, name, eventOwnerId, eventOwnerName, descript,
					startTime, endTime, updated, location, selfAttending);

			// The attendee lists are read after the event is built. A malformed list, such as one
			// with no data array, is caught, and the event is still returned with the maps parsed
			// before it.
			if (json.has("noreply")) {
				event.noReply = parseAttendees(json.getJSONObject("noreply")
						.getJSONArray("data"));
			}

			if (json.has("maybe")) {
				event.maybe = parseAttendees(json.getJSONObject("maybe")
						.getJSONArray("data"));
			}

			if (json.has("attending")) {
				event.attending = parseAttendees(json
						.getJSONObject("attending").getJSONArray("data"));
			}

			if (json.has("declined")) {
				event.declined = parseAttendees(json.getJSONObject("declined")
						.getJSONArray("data"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return event;

	}

	private static HashMap<String, Attendee> parseAttendees(
			final JSONArray array) {

		HashMap<String, Attendee> events = null;

		// Returns null for a null or empty array, so callers see null rather than an empty map.
		if (array != null && array.length() != 0) {
			events = new HashMap<String, Attendee>();

			int i = 0, l = array.length();
			while (i < l) {
				try {
					// i advances inside the argument before getJSONObject can throw, so a bad
					// entry is skipped and the loop still ends. A later entry with the same id
					// replaces the earlier one in the map.
					JSONObject json = array.getJSONObject(i++);
					final String uid = json.getString("id");
					final String uname = json.getString("name");
					events.put(uid, new Attendee(uid, uname));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return events;
	}

	/**
	 * An id and name pair for one user listed under an event reply.
	 */
	public static class Attendee implements IGraphObject {
		private static final long serialVersionUID = 4808827456303948517L;

		private String userId;
		private String userName;

		public Attendee(String uid, String uname) {
			this.userId = uid;
			this.userName = uname;
		}

		@Override
		public final String getId() {
			return userId;
		}

		@Override
		public final String getName() {
			return userName;
		}
	}
}
