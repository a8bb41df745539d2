/*
 * Describes a named place parsed from a JSON object whose "data" array holds entries with name,
 * id, an optional category and a location object. The coordinates are copied out of the Location
 * into two doubles and rebuilt on each getLocation call.
 */
package uk.co.senab.blueNotify.model;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Place implements IGraphObject {

	private static final long serialVersionUID = -3998177274943001927L;

	private String id;
	private String name;
	private String category;

	private double latitude;
	private double longitude;

	public Place(String id, String name, String category, Location location) {
		this.id = id;
		this.name = name;
		this.category = category;

		// A null location leaves both coordinates at 0.0.
		if (location != null) {
			this.latitude = location.getLatitude();
			this.longitude = location.getLongitude();
		}
	}

	@Override
	public final String getId() {
		return id;
	}

	@Override
	public final String getName() {
		return name;
	}

	public final String getCategory() {
		return category;
	}

	public final Location getLocation() {
		Location loc = new Location("Flow");
		loc.setLatitude(latitude);
		loc.setLongitude(longitude);
		return loc;
	}

	/**
	 * An empty "data" array returns null. A missing "data" key throws before the loop, so the
	 * caught exception leaves the empty list that was already created. Entries that parse returns
	 * as null are skipped.
	 */
	public static List<Place> parseList(JSONObject obj) {
		List<Place> result = null;

		try {
			result = new ArrayList<Place>();

			final JSONArray array = obj.getJSONArray("data");

			if (array.length() == 0) {
				result = null; // No places, so lets return null
			} else {
				final int count = array.length();
				for (int i = 0; i < count; i++) {
					Place full_user = parse(array.getJSONObject(i));
					if (full_user != null) {
						result.add(full_user);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns null when name, id, location, latitude or longitude is missing; only the category
	 * may be absent, and it then becomes null.
	 */
	private static Place parse(JSONObject obj) {
		Place result = null;
		try {
			final String name = obj.getString("name");
			final String id = obj.getString("id");

			final String category = obj.optString("category", null);

			final JSONObject loc = obj.getJSONObject("location");
			double latitude = loc.getDouble("latitude");
			double longitude = loc.getDouble("longitude");

			Location location = new Location("Flow");
			location.setLatitude(latitude);
			location.setLongitude(longitude);

			result = new Place(id, name, category, location);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
