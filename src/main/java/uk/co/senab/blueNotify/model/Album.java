/*
 * Maps an album to the album table and builds Album objects from Graph API or FQL JSON. The parse
 * methods return null, or a partial list, when the JSON is malformed. loadAlbums and loadAlbum
 * read rows back, and loadAlbum also attaches the album's photos. saveAlbums reconciles a user's
 * stored albums with a fresh list in one transaction, and saveAlbum writes one album with its
 * photos. Fields without a DatabaseField annotation exist only in memory.
 */
package uk.co.senab.blueNotify.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.DatabaseHelper;

@DatabaseTable(tableName = "album")
public class Album implements Serializable, Comparable<Object> {
	private static final long serialVersionUID = -5879015460491427919L;

	@DatabaseField(columnName = "id", id = true)
	private String id;
	@DatabaseField(columnName = "name", canBeNull = false)
	private String name;
	@DatabaseField(columnName = "count", canBeNull = false)
	private int fbCount = 0;
	@DatabaseField(columnName = "created_time", canBeNull = false)
	private long created;
	@DatabaseField(columnName = "description")
	private String description;
	/**
	 * Package-private so the save logic in Album$1 can compare it directly. getUpdatedDate treats
	 * it as seconds.
	 */
	@DatabaseField(columnName = "updated_time", canBeNull = false)
	long updated;
	@DatabaseField(columnName = "user_id", canBeNull = false)
	private String uid;

	@DatabaseField(columnName = "type")
	private String type;

	@DatabaseField(columnName = "can_upload")
	private boolean canUpload;

	/**
	 * Set by markUpdatedFromFb and reset to false by loadAlbum. This field and the three after it
	 * carry no DatabaseField, so they are never written to the table.
	 */
	private boolean updatedFromFb = false;
	private String before = null;
	private String after = null;
	private List<Photo> photos = null;

	@Override
	public int compareTo(Object other) {
		// Sorts the most recently updated album first. Comparing an album updated at 200 with one
		// updated at 100 gives 100 - 200 = -100, so the newer album comes first; the long
		// difference is cast to int.
		return (int) (((Album) other).updated - updated);
	}

	public Album() {
	}

	public Album(String id, String name, String description, String accountId,
			int count, long created, long updated, String type, boolean canUpload) {
		this.id = id;
		this.name = name;
		this.created = created;
		this.fbCount = count;
		this.description = description;
		this.updated = updated;
		this.uid = accountId;
		this.photos = null;
		this.type = type;
		this.canUpload = canUpload;
	}

	public final String getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	public final void setName(final String name) {
		this.name = name;
	}

	public final int getFbCount() {
		return fbCount;
	}

	public final String getDescription() {
		return description;
	}

	/**
	 * Counts the in-memory photo list, not the server-reported fbCount, and returns 0 before
	 * photos are loaded or set.
	 */
	public final int getPhotoCount() {
		return photos != null ? photos.size() : 0;
	}

	public final Date getUpdatedDate() {
		// Multiplies the stored seconds by 1000 because Date expects milliseconds.
		return new Date(updated * 1000);
	}

	public final List<Photo> getPhotos() {
		return photos;
	}

	public final void setPhotos(final List<Photo> photos) {
		this.photos = photos;
	}

	public final void markUpdatedFromFb() {
		updatedFromFb = true;
	}

	public final String getType() {
		return type;
	}

	public final boolean isCanUpload() {
		return canUpload;
	}

	public final void setBefore(final String before) {
		this.before = before;
	}

	public final String getAfter() {
		return after;
	}

	public final void setAfter(final String after) {
		this.after = after;
	}

	public static List<Album> parseAlbums(final JSONObject json) {
		List<Album> albums = null;

		try {
			// The list is created before data is read, so a missing data array yields an empty
			// list. A JSONException partway through returns the albums parsed so far, and entries
			// that parseAlbum rejects with null are skipped.
			albums = new ArrayList<Album>();
			final JSONArray data = json.getJSONArray("data");

			Album album;
			int i = 0, l = data.length();
			while (i < l) {
				album = parseAlbum(data.getJSONObject(i++));
				if (album != null) {
					albums.add(album);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return albums;
	}

	public static Album parseAlbum(final JSONObject json) {
		Album album = null;

		try {
			String uid = null;
			if (json.has("from")) {
				final JSONObject from = json.getJSONObject("from");
				// uid stays null when the JSON has no from object.
				uid = from.getString("id");
			}

			final String id = json.getString("id");

			String type = null;
			if (json.has("type")) {
				type = json.getString("type");
			}

			// friends_walls albums get a fixed display name, so their JSON need not contain name.
			// For any other type a missing name throws, and the album comes back as null.
			final String name;

			// If we have the type and it's friends wall, override the name
			if (type != null && "friends_walls".equals(type)) {
				name = "Posts on Friends' Walls";
			} else {
				name = json.getString("name");
			}

			String description = null;
			if (json.has("description")) {
				description = json.getString("description");
			}

			long created = 0;
			if (json.has("created_time")) {
				created = AppHelper.getCreatedTime(json, false);
			}
			// Defaults to the creation time, so an album without updated_time counts as unchanged
			// since it was created; with no created_time either, both values are 0.
			long updated = created;
			if (json.has("updated_time")) {
				updated = AppHelper.getUpdatedTime(json, false);
			}

			final int count = json.optInt("count", 0);

			final boolean canUpload;
			// wall, mobile and profile albums are always treated as uploadable. Any other type, or
			// no type at all, falls back to can_upload, which defaults to false.
			if (type != null
					&& ("wall".equals(type)
							|| "mobile".equals(type) || "profile"
								.equals(type))) {
				canUpload = true;
			} else {
				canUpload = json.optBoolean("can_upload", false);
			}

			album = new Album(id, name, description, uid, count, created,
					updated, type, canUpload);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return album;
	}

	/**
	 * Works like parseAlbums, but takes a bare array of FQL rows and parses each one with
	 * parseFqlAlbum.
	 */
	public static List<Album> parseAlbumArray(final JSONArray array) {
		List<Album> albums = null;

		try {
			albums = new ArrayList<Album>();
			Album album;
			int i = 0, l = array.length();
			while (i < l) {
				album = parseFqlAlbum(array.getJSONObject(i++));
				if (album != null) {
					albums.add(album);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return albums;
	}

	private static Album parseFqlAlbum(final JSONObject json) {
		Album album = null;

		try {
			// FQL rows use owner, object_id, size and modified_major in place of the Graph keys.
			// owner and object_id are required, and so is name unless the type is friends_walls.
			final String owner = json.getString("owner");
			final String id = json.getString("object_id");
			long created = json.optLong("created");
			final int size = json.optInt("size");

			// optString gives an empty string rather than null when description is missing, unlike
			// parseAlbum.
			String description = json.optString("description");

			long updated = created;
			if (json.has("modified_major")) {
				updated = json.optLong("modified_major");
			}

			String type = null;
			if (json.has("type")) {
				type = json.getString("type");
			}

			final String name;

			// If we have the type and it's friends wall, override the name
			if (type != null && "friends_walls".equals(type)) {
				name = "Posts on Friends' Walls";
			} else {
				name = json.getString("name");
			}

			final boolean canUpload;
			if (type != null
					&& ("wall".equals(type)
							|| "mobile".equals(type) || "profile"
								.equals(type))) {
				canUpload = true;
			} else {
				canUpload = json.optBoolean("can_upload", false);
			}

			album = new Album(id, name, description, owner, size, created,
					updated, type, canUpload);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return album;
	}

	public static List<Album> loadAlbums(final DatabaseHelper helper,
			final String accountId) throws SQLException {
		if (helper == null)
			return null;

		final Dao<Album, String> dao = helper.getAlbumDao();
		final QueryBuilder<Album, String> qb = dao.queryBuilder();
		// Returns the given account's albums newest first by updated_time. Returns null rather
		// than an empty list when helper is null.
		qb.orderBy("updated_time", false);
		qb.where().eq("user_id", accountId);

		return dao.query(qb.prepare());
	}

	public final String getUid() {
		return uid;
	}

	public static Album loadAlbum(final DatabaseHelper helper,
			final String albumId) throws SQLException {
		if (helper == null)
			return null;

		final Dao<Album, String> dao = helper.getAlbumDao();
		// queryForId returns null for an unknown id, and in that case no photos are loaded.
		final Album album = dao.queryForId(albumId);

		if (album != null) {
			album.photos = Photo.getPhotosByAlbum(helper, album.id);
			// Resets updatedFromFb, so an album loaded from the database starts unmarked.
			album.updatedFromFb = false;
		}

		return album;
	}

	public static void saveAlbums(final DatabaseHelper helper,
			final String userId, final List<Album> albums) throws SQLException {

		if (helper == null)
			return;

		// Album$1 loads the user's stored albums and then, in one transaction: creates albums
		// whose id is new, updates those whose updated value differs, and deletes stored albums
		// that are absent from the given list.
		helper.runInTransaction(new Album$1(helper, userId, albums));
	}

	public static void saveAlbum(final DatabaseHelper helper,
			final Album album) throws SQLException {

		if (helper == null)
			return;

		final Dao<Album, String> dao = helper.getAlbumDao();

		// The album write and the photo write share one transaction, so the album row and its
		// photos are written together.
		helper.runInTransaction(new Album$2(dao, album, helper));

	}

	@Override
	public String toString() {
		return name;
	}
}
