/*
 * Maps a video between a JSON response and the ORMLite table "video". parse builds one Video from
 * a JSON object, and parseList gathers the entries of the "data" array. The static SQL methods
 * read, upsert or sync rows through the helper's video DAO, and each one returns null or does
 * nothing when the helper is null. replaceForOwner works in a single runInTransaction call: it
 * loads the owner's stored rows, updates or creates each incoming video, then deletes every stored
 * row that was not in the incoming list.
 */
package uk.co.senab.blueNotify.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.DatabaseHelper;

@DatabaseTable(tableName = "video")
public class Video implements Serializable {

	private static final long serialVersionUID = 2932110176754401987L;

	private static final String COL_ID = "id";
	private static final String COL_OWNER_ID = "owner_id";
	private static final String COL_UPDATED = "updated_time";
	private static final String COL_CAPTION = "caption";

	static final String COL_SRC_FULL = "video_url";
	static final String COL_SRC_THUMB = "thumb_url";

	@DatabaseField(columnName = COL_ID, id = true)
	private String id;

	@DatabaseField(columnName = COL_CAPTION)
	private String caption;

	@DatabaseField(columnName = COL_SRC_FULL, canBeNull = false)
	private String srcFull;

	@DatabaseField(columnName = COL_SRC_THUMB, canBeNull = false)
	private String srcThumb;

	@DatabaseField(columnName = COL_OWNER_ID, canBeNull = false)
	private String ownerId;

	@DatabaseField(columnName = COL_UPDATED)
	private long updated;

	/**
	 * Has no DatabaseField annotation, so it is never written to or read from the table.
	 */
	private List<PhotoTag> tags;

	/* ========================= */
	/* CONSTRUCTORS */
	/* ========================= */

	public Video() {
		this.tags = null;
	}

	public Video(final String ownerId, final String id, final String caption, final String srcThumb, final String srcFull,
			final long updated) {
		this.id = id;
		// Only the caption is passed through AppHelper.replaceMediaTags before being kept; the ids
		// and URLs are stored exactly as given.
		this.caption = AppHelper.replaceMediaTags(caption);
		this.srcThumb = srcThumb;
		this.srcFull = srcFull;
		this.ownerId = ownerId;
		this.updated = updated;
	}

	/* ========================= */
	/* GETTER METHODS */
	/* ========================= */

	public final String getId() {
		return id;
	}

	public final String getCaption() {
		return caption;
	}

	public final String getSrcFull() {
		return srcFull;
	}

	public final Date getUpdatedDate() {
		// updated is held in seconds and Date expects milliseconds, so 1700 seconds becomes
		// 1,700,000 ms.
		return new Date(updated * 1000l);
	}

	/* ========================= */
	/* JSON Parsing Methods */
	/* ========================= */

	public static List<Video> parseList(JSONObject jsonObj) {
		List<Video> notificationsList = null;

		// If "data" is missing, the JSONException leaves the empty list built above. If a later
		// entry fails, the list holds only the entries parsed before it.
		try {
			notificationsList = new ArrayList<Video>();
			JSONArray data = jsonObj.getJSONArray("data");
			// An empty array returns null rather than an empty list, so callers must check for
			// null before iterating.
			if (data.length() == 0) {
				// If array is empty, just set videos to null
				notificationsList = null;
			} else {
				final int length = data.length();
				for (int i = 0, l = length; i < l; i++) {
					Video n = Video.parse(data.getJSONObject(i));
					// parse returns null for an entry missing a required key, and such entries are
					// skipped rather than stopping the loop.
					if (n != null) {
						notificationsList.add(n);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return notificationsList;
	}

	public static Video parse(JSONObject o) {
		Video video = null;
		try {
			String ownerId = null;
			// "from" is optional, and without it ownerId stays null.
			final JSONObject from = o.has("from") ? o.getJSONObject("from") : null;
			if (from != null) {
				ownerId = from.getString("id");
			}
			final String id = o.getString("id");
			// "name" is read with optString so it may be absent, whereas a missing "id", "source"
			// or "picture" throws and makes parse return null.
			final String caption = o.optString("name");
			final String srcFull = o.getString("source");
			final String srcThumb = o.getString("picture");
			// The timestamp is read by AppHelper.getUpdatedTime and is later turned into a Date by
			// getUpdatedDate.
			final long updated = AppHelper.getUpdatedTime(o, false);

			video = new Video(ownerId, id, caption, srcThumb, srcFull, updated);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return video;
	}

	/* ========================= */
	/* SQL Methods */
	/* ========================= */

	public static List<Video> loadForOwner(final DatabaseHelper helper, final String ownerId) throws SQLException {
		if (helper == null)
			return null;

		final Dao<Video, String> videoDao = helper.getVideoDao();
		final QueryBuilder<Video, String> qb = videoDao.queryBuilder();
		// Sorts newest first by updated_time, limited to rows whose owner_id equals ownerId.
		qb.orderBy(Video.COL_UPDATED, false).where().eq(Video.COL_OWNER_ID, ownerId);
		final PreparedQuery<Video> pq = qb.prepare();
		return videoDao.query(pq);
	}

	public static Video loadById(final DatabaseHelper helper, final String id) throws SQLException {
		if (helper == null)
			return null;

		final Dao<Video, String> videoDao = helper.getVideoDao();
		// queryForId returns null when no row has this id.
		return videoDao.queryForId(id);
	}

	public static void save(final DatabaseHelper helper, final Video video) throws SQLException {
		if (helper == null)
			return;

		final Dao<Video, String> videoDao = helper.getVideoDao();
		helper.runInTransaction(new Callable<Void>() {
			@Override
			public Void call() throws SQLException {
				// createOrUpdate inserts the video, or overwrites the existing row with the same
				// id.
				videoDao.createOrUpdate(video);
				return null;
			}
		});
	}

	public static void replaceForOwner(final DatabaseHelper helper, final String ownerId, final List<Video> videos)
			throws SQLException {
		if (helper == null)
			return;

		final Dao<Video, String> videoDao = helper.getVideoDao();
		helper.runInTransaction(new Callable<Void>() {
			@Override
			public Void call() throws SQLException {

				// Example: stored ids {a, b} and incoming ids {b, c} give an update of b, a create
				// of c and a delete of a.
				List<Video> ownersVideos = Video.loadForOwner(helper, ownerId);
				HashMap<String, Video> videosMap = new HashMap<String, Video>();
				for (Video b : ownersVideos) {
					videosMap.put(b.getId(), b);
				}

				for (Video u : videos) {
					final String id = u.getId();
					if (videosMap.containsKey(id)) {
						videoDao.update(u);
					} else {
						videoDao.create(u);
					}
					// Removing each handled id leaves in the map only the stored rows that are
					// absent from the incoming list.
					videosMap.remove(id);
				}

				// Whatever is left was not in the new list, so it is deleted from the table.
				for (Video i : videosMap.values()) {
					videoDao.delete(i);
				}
				return null;
			}

		});
	}
}
