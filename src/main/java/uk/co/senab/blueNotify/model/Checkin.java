/*
 * Represents a place checkin with its author, message, time and coordinates, parsed from a JSON
 * response and stored through ORMLite. parseCheckins turns a response string into a list,
 * loadCheckins reads stored rows newest first, and saveCheckins replaces the stored set in one
 * transaction.
 */
package uk.co.senab.blueNotify.model;

import android.location.Location;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.DatabaseHelper;

public class Checkin implements Serializable {
	private static final long serialVersionUID = 8411531436463866574L;

	@DatabaseField(columnName = "id", id = true)
	private String postId;
	@DatabaseField(columnName = "author_id", canBeNull = false)
	private String authorId;
	@DatabaseField(columnName = "author_name")
	private String authorName;
	@DatabaseField(columnName = "place_name")
	private String placeName;
	@DatabaseField(columnName = "message")
	private String message;
	/**
	 * Treated as seconds: getTimestampMillis multiplies it by 1000 for millisecond consumers.
	 */
	@DatabaseField(columnName = "timestamp")
	private long timestamp;

	/**
	 * Both coordinates stay -1 when parseCheckin finds no location object on the place.
	 */
	@DatabaseField(columnName = "lat", canBeNull = false)
	private double latitude;
	@DatabaseField(columnName = "long", canBeNull = false)
	private double longitude;

	public Checkin() {
	}

	public Checkin(String postId, String authorId, String authorName,
			String placeName, String message, long timestamp,
			double latitude, double longitude) {
		this.postId = postId;
		this.authorId = authorId;
		this.authorName = authorName;
		this.placeName = placeName;
		this.message = message;
		this.timestamp = timestamp;

		this.latitude = latitude;
		this.longitude = longitude;
	}

	public final String getAuthorId() {
		return authorId;
	}

	public final String getSummary() {
		// Builds "message - place"; for example, message Lunch and place Cafe give "Lunch - Cafe".
		// When the message is null, only the place name is appended.
		final StringBuilder sb = new StringBuilder();
		if (message != null) {
			sb.append(message).append(" - ");
		}
		sb.append(placeName);
		return sb.toString();
	}

	public final long getTimestampMillis() {
		return timestamp * 1000;
	}

	public final Location getLocation() {
		// Builds a new Location from the stored coordinates on every call.
		Location loc = new Location("FriendCasterCheckin");
		loc.setLatitude(latitude);
		loc.setLongitude(longitude);

		return loc;
	}

	public final String getAuthorName() {
		return authorName;
	}

	public final String getPostId() {
		return postId;
	}

	public static ArrayList<Checkin> parseCheckins(final String response)
			throws FacebookError {

		final ArrayList<Checkin> checkins = new ArrayList<Checkin>();

		try {
			final JSONObject json = Util.parseJson(response);
			final JSONArray data = json.getJSONArray("data");

			// An empty data array returns null. A JSONException instead returns the list as filled
			// so far, which may be empty.
			if (data.length() == 0)
				return null;

			int l = data.length();
			for (int i = 0; i < l; i++) {
				// parseCheckin returns null for an entry it cannot parse, and that null is added
				// to the list as it is.
				checkins.add(parseCheckin(data.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return checkins;
	}

	private static Checkin parseCheckin(final JSONObject json) {
		Checkin checkin = null;

		try {
			String message = null;
			String authorId = null;
			String authorName = null;
			String placeName = null;
			// -1 marks coordinates the JSON did not supply.
			double lat = -1, lng = -1;

			final String postId = json.getString("id");

			final long created = AppHelper.getCreatedTime(json, false);

			// The null default keeps message null when it is absent, which lets getSummary leave
			// out the separator.
			message = json.optString("message", null);

			if (json.has("from")) {
				// Parse Author
				final JSONObject jsonFrom = json.optJSONObject("from");
				authorId = jsonFrom.getString("id");
				authorName = jsonFrom.getString("name");
			}

			if (json.has("place")) {
				// Parse Place
				final JSONObject json_place = json.optJSONObject("place");
				placeName = json_place.getString("name");
				final JSONObject json_place_location = json_place
						.optJSONObject("location");

				// Coordinates are read only when the place has a location object. A location
				// missing latitude or longitude throws, and the whole checkin comes back as null.
				if (json_place_location != null) {
					lat = json_place_location.getDouble("latitude");
					lng = json_place_location.getDouble("longitude");
				}

			}

			checkin = new Checkin(postId, authorId, authorName, placeName,
					message, created, lat, lng);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return checkin;
	}

	public static List<Checkin> loadCheckins(final DatabaseHelper helper)
			throws SQLException {
		if (helper == null)
			return null;

		final Dao<Checkin, String> dao = helper.getCheckinDao();
		final QueryBuilder<Checkin, String> qb = dao.queryBuilder();
		// Returns checkins newest first, or null rather than an empty list when helper is null.
		qb.orderBy("timestamp", false);

		return dao.query(qb.prepare());

	}

	public static void saveCheckins(final DatabaseHelper helper,
			final List<Checkin> checkins) throws SQLException {
		if (helper == null)
			return;

		final Dao<Checkin, String> dao = helper.getCheckinDao();

		helper.runInTransaction(new Checkin$1(dao, checkins));
	}
}
