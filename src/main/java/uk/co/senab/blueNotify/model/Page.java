/*
 * Models a page parsed from JSON responses and caches it in the page table, where each row is
 * keyed by page type plus page id so the same id can be stored once per type. JSON flows in
 * through parsePagesResponse, which calls parsePage for each entry and collects the paging cursors
 * into a PagesResponse. savePages then syncs one type's stored rows with a fresh list through
 * helper.runInTransaction, while the finders read rows back. Coordinates persist as two doubles
 * and are rebuilt into a Location on demand.
 */
package uk.co.senab.blueNotify.model;

import android.location.Location;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotify.DatabaseHelper;

@DatabaseTable(tableName = "page")
public class Page implements IGraphObject {

	private static final long serialVersionUID = 6603823435706712928L;

	private static final String COL_NAME = "name";
	private static final String COL_ID = "id";
	private static final String COL_CATEGORY = "category";
	private static final String COL_LIKES = "likes";
	private static final String COL_TYPE = "type";
	private static final String COL_LATITUDE = "loc_lat";
	private static final String COL_LONGITUDE = "loc_long";
	private static final String COL_DM_TOKEN = "access_token";

	/**
	 * Primary key; the plain id column is not unique, since one page id can appear under several
	 * types, each with its own row.
	 */
	@DatabaseField(id = true)
	String uniqueKey;

	@DatabaseField(columnName = COL_ID)
	private String id;

	@DatabaseField(columnName = COL_NAME)
	private String name;

	@DatabaseField(columnName = COL_CATEGORY)
	private String category;

	@DatabaseField(columnName = COL_LIKES)
	private int likes;

	@DatabaseField(columnName = COL_TYPE)
	private int type;

	@DatabaseField(columnName = COL_DM_TOKEN)
	private String accessToken;

	// -100.0 marks an unset coordinate
	@DatabaseField(columnName = COL_LATITUDE)
	private double latitude = -100.0;

	@DatabaseField(columnName = COL_LONGITUDE)
	private double longitude = -100.0;

	public Page() {}

	public Page(String id, String name, String category, int likes, int type, Location location, String accessToken) {
		this.id = id;
		this.name = name;
		this.category = category;
		this.likes = likes;
		this.type = type;
		this.accessToken = accessToken;

		// For example, type 2 and id "123" give the key "2_123"; the no-argument constructor
		// leaves this unset.
		this.uniqueKey = Integer.toString(type) + "_" + id;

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

	public final String getAccessToken() {
		return accessToken;
	}

	public final int getLikes() {
		return likes;
	}

	public final Location getLocation() {
		Location loc = null;
		// Both coordinates must differ from the -100.0 default, otherwise no Location is returned.
		if (longitude != -100.0 && latitude != -100.0) {
			loc = new Location("FriendCaster");
			loc.setLongitude(longitude);
			loc.setLatitude(latitude);
		}
		return loc;
	}

	@Override
	public String toString() {
		return name;
	}

	public static List<Page> getPagesByType(DatabaseHelper helper, int type) throws SQLException {
		if (helper == null) return null;

		final Dao<Page, String> dao = helper.getPageDao();
		final QueryBuilder<Page, String> queryBuilder = dao.queryBuilder();
		// Only rows of the given type, sorted by name ascending.
		queryBuilder.orderBy(COL_NAME, true).where().eq(COL_TYPE, type);

		return dao.query(queryBuilder.prepare());
	}

	public static Page findById(DatabaseHelper helper, String id) throws SQLException {
		if (helper == null || id == null) return null;

		final Dao<Page, String> dao = helper.getPageDao();
		final QueryBuilder<Page, String> queryBuilder = dao.queryBuilder();
		queryBuilder.where().eq(COL_ID, id);

		return dao.queryForFirst(queryBuilder.prepare());
	}

	public static Page findUserPageById(DatabaseHelper helper, String id) throws SQLException {
		if (helper == null || id == null) return null;

		final Dao<Page, String> dao = helper.getPageDao();
		final QueryBuilder<Page, String> queryBuilder = dao.queryBuilder();

		// Same lookup as findById but restricted to rows whose type is 1.
		queryBuilder.where().eq(COL_ID, id).and().eq(COL_TYPE, 1);

		return dao.queryForFirst(queryBuilder.prepare());
	}

	/**
	 * Makes the stored rows of pageType match pages: ids already stored are updated, new ids are
	 * inserted, and with deleteMissing the stored rows whose id is absent from pages are deleted.
	 */
	public static void savePages(final DatabaseHelper helper, final List<Page> pages, final int pageType,
			final boolean deleteMissing) throws SQLException {

		if (helper != null) {
			final Dao<Page, String> dao = helper.getPageDao();

			helper.runInTransaction(new Callable<Void>() {
				@Override
				public Void call() throws SQLException {
					final List<Page> current = getPagesByType(helper, pageType);
					final HashMap<String, Page> map = new HashMap<String, Page>();

					for (Page page : current) {
						map.put(page.getId(), page);
					}

					for (Page page : pages) {
						final String pageId = page.getId();

						if (map.containsKey(pageId)) {
							dao.update(page);
						} else {
							dao.create(page);
						}

						// Removing after each page leaves only unmatched stored rows in the map
						// for the delete pass; a page id repeated in pages takes the create branch
						// on its second occurrence because it was already removed.
						map.remove(pageId);
					}

					// Without deleteMissing, stored pages of this type that are absent from the
					// list stay untouched.
					if (deleteMissing) {
						for (Page missingPage : map.values()) {
							dao.delete(missingPage);
						}
					}

					return null;
				}
			});
		}
	}

	public static PagesResponse parsePagesResponse(JSONObject response, final int pageType) {
		final ArrayList<Page> pages = new ArrayList<Page>();
		String beforeToken = null;
		String afterToken = null;

		try {
			final JSONArray pageJsonArray = response.getJSONArray("data");
			// An empty data array returns a response whose page list is null, not an empty list.
			if (pageJsonArray.length() == 0) {
				return new PagesResponse(null, null, null);
			}

			final int length = pageJsonArray.length();

			for (int i = 0; i < length; i++) {
				final Page page = parsePage(pageJsonArray.getJSONObject(i), pageType);
				if (page != null) {
					pages.add(page);
				}
			}

			// Now parse the Before and After paging tokens
			JSONObject paging = response.optJSONObject("paging");
			if (paging != null) {
				JSONObject cursors = paging.optJSONObject("cursors");
				if (cursors != null) {
					beforeToken = cursors.optString("before", null);
					afterToken = cursors.optString("after", null);
				}
			}
		} catch (JSONException e) {
			// On a JSON error the pages parsed so far are still returned, with any cursor not yet
			// read left null.
			e.printStackTrace();
		}

		return new PagesResponse(pages, beforeToken, afterToken);
	}

	public static Page parsePage(JSONObject object, int pageType) {
		Page page = null;
		try {
			// category, id and name are required: if any is missing getString throws, the method
			// returns null, and parsePagesResponse skips that entry.
			String category = object.getString(COL_CATEGORY);
			String id = object.getString(COL_ID);
			String name = object.getString(COL_NAME);

			// access_token is optional and becomes null when absent; likes falls back to -1.
			String accessToken = object.optString(COL_DM_TOKEN, null);
			int likes = object.optInt(COL_LIKES, -1);
			JSONObject location = object.optJSONObject("location");
			Location loc = null;

			// A Location is built only when both latitude and longitude are present; otherwise the
			// Page keeps its -100.0 defaults.
			if (location != null && location.has("latitude") && location.has("longitude")) {
				double latitude = location.getDouble("latitude");
				double longitude = location.getDouble("longitude");

				loc = new Location("FriendCaster");
				loc.setLongitude(longitude);
				loc.setLatitude(latitude);
			}
			page = new Page(id, name, category, likes, pageType, loc, accessToken);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return page;
	}

}
