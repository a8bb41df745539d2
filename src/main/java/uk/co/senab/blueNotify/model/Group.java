package uk.co.senab.blueNotify.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.DatabaseHelper;

/**
 * Group Class - implements IGraphObject.
 */
@DatabaseTable(tableName = "group")
public class Group implements IGraphObject {

	/** Serial Version UID */
	private static final long serialVersionUID = -7176127829695738745L;

	/** ID */
	@DatabaseField(columnName = "id", id = true)
	private String id;

	/** Name */
	@DatabaseField(columnName = "name")
	private String name;

	/** ID of Owner */
	@DatabaseField(columnName = "owner_id")
	private String ownerId;

	/** Description of Group */
	@DatabaseField(columnName = "desc")
	private String description;

	/** Updated Time */
	@DatabaseField(columnName = "last_updated")
	private long updatedTime;

	/** Is Member of Group */
	@DatabaseField(columnName = "isMember")
	private boolean isMember;

	public Group() {
		// ORMLite needs a no-arg constructor
	}

	public Group(String id, String name, String ownerId, String description, long updatedTime, boolean isMember) {
		this.id = id;
		this.name = name;
		this.ownerId = ownerId;
		this.description = description;
		this.updatedTime = updatedTime;
		this.isMember = isMember;
	}

	public final String getDescription() {
		return description;
	}

	@Override
	public final String getId() {
		return id;
	}

	@Override
	public final String getName() {
		return name;
	}

	public final long getUpdatedTime() {
		return updatedTime;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Every group parsed here is marked as a member. An empty "data" array returns null and a
	 * missing one returns an empty list. Groups that fail to parse are left out.
	 */
	public static List<Group> parseGroups(JSONObject jResults) {
		List<Group> list = null;

		try {
			list = new ArrayList<Group>();
			// loop through each object

			JSONArray jsonArray = jResults.getJSONArray("data");
			if (jsonArray.length() == 0) {
				list = null;
			} else {
				final int length = jsonArray.length();
				Group newObj = null;
				for (int i = 0; i < length; i++) {
					newObj = parseGroup(jsonArray.getJSONObject(i), true);
					if (null != newObj) {
						list.add(newObj);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Only "id" and "name" are required. Owner, description and updated time are optional, and a
	 * missing updated time is stored as 0.
	 */
	public static Group parseGroup(JSONObject jsonObj, boolean isMember) {
		Group newObj;
		try {
			String owner = null;
			if (jsonObj.has("owner")) {
				owner = jsonObj.getJSONObject("owner").getString("id");
			}

			String id = jsonObj.getString("id");
			String name = jsonObj.getString("name");

			String desc = null;
			if (jsonObj.has("description")) {
				desc = jsonObj.getString("description");
			}

			long updatedTime = 0;
			if (jsonObj.has("updated_time")) {
				updatedTime = AppHelper.getUpdatedTime(jsonObj, true);
			}

			newObj = new Group(id, name, owner, desc, updatedTime, isMember);
		} catch (JSONException e) {
			e.printStackTrace();
			newObj = null;
		}

		return newObj;
	}

	/**
	 * Same result rules as parseGroups: null for an empty array, an empty list if "data" is
	 * missing, and entries that fail to parse are left out.
	 */
	public static List<Photo> parsePhotos(JSONObject jResults) {
		List<Photo> list = null;

		try {
			list = new ArrayList<Photo>();
			// loop through each object

			JSONArray jsonArray = jResults.getJSONArray("data");
			if (jsonArray.length() == 0) {
				list = null;
			} else {
				final int length = jsonArray.length();
				Photo newObj = null;
				for (int i = 0; i < length; i++) {
					newObj = parsePhoto(jsonArray.getJSONObject(i));
					if (null != newObj) {
						list.add(newObj);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	private static Photo parsePhoto(JSONObject jsonObj) {
		Photo newObj;
		try {
			// All six fields are required. A photo lacking any of them, for example a caption, is
			// dropped rather than built with a null value.
			String aid = jsonObj.getString("aid");
			String object_id = jsonObj.getString("object_id");
			String caption = jsonObj.getString("caption");
			String smallURL = jsonObj.getString("src_small");
			String bigURL = jsonObj.getString("src_big");
			String owner = jsonObj.getString("owner");

			newObj = new Photo(aid, object_id, caption, smallURL, bigURL, owner, null);
		} catch (JSONException e) {
			e.printStackTrace();
			newObj = null;
		}

		return newObj;
	}

	/**
	 * Get Groups that user is a member of
	 * 
	 * @param helper
	 * 
	 * @return List of Group
	 * @throws SQLException
	 */
	public static List<Group> getMemberGroups(DatabaseHelper helper) throws SQLException {
		if (null == helper) {
			return null;
		}

		Dao<Group, String> groupDao = helper.getGroupDao();
		QueryBuilder<Group, String> qb = groupDao.queryBuilder();
		// Only member rows, sorted by name in ascending order.
		qb.orderBy("name", true).where().eq("isMember", true);
		return groupDao.query(qb.prepare());
	}

	/**
	 * Find Group in database based on ID.
	 * 
	 * @param helper
	 * 
	 * @param groupId
	 * @return Group - null if ID was null or DB has no group with this ID.
	 * @throws SQLException
	 */
	public static Group findGroup(DatabaseHelper helper, String groupId) throws SQLException {
		return (null == helper || null == groupId) ? null : helper.getGroupDao().queryForId(groupId);
	}

	/**
	 * Compare given list with current items in database - either update the item if it exists and needs updating or add
	 * new entity. Items no longer in the list are deleted.
	 * 
	 * @param helper
	 * @param groupList
	 */
	public static void saveGroups(DatabaseHelper helper, final List<Group> groupList) throws SQLException {
		// Syncs member groups only. Rows whose isMember is false are neither compared nor deleted
		// here.
		if (null == helper) {
			return;
		}

		final DatabaseHelper helper1 = helper;
		final Dao<Group, String> dao = helper.getGroupDao();

		helper.runInTransaction(new Callable<Void>() {
			@Override
			public Void call() throws SQLException {
				// The map is keyed by id. Each id found in groupList is removed from it, so the
				// entries left at the end are the groups to delete.
				final List<Group> currentDbItems = getMemberGroups(helper1);

				final Map<String, Group> dbItemsHashMap = new HashMap<String, Group>();

				for (Group item : currentDbItems) {
					dbItemsHashMap.put(item.getId(), item);
				}

				long newUpdatedTime = 0l;
				long oldUpdatedTime = 0l;
				String id;

				for (Group group : groupList) {
					id = group.getId();

					if (dbItemsHashMap.containsKey(id)) {
						// An existing group is rewritten only when its updated time differs. Other
						// changes that arrive with the same updated time are not written.
						newUpdatedTime = group.getUpdatedTime();
						oldUpdatedTime = dbItemsHashMap.get(id).getUpdatedTime();

						// If updated times don't match, we'll update the DB
						if (newUpdatedTime != oldUpdatedTime) {
							dao.update(group);
						}
					} else {
						// If we don't contain the item, create a new one
						dao.create(group);
					}

					// Finally remove from HashMap so we know which items have been deleted
					dbItemsHashMap.remove(id);
				}

				// Finally remove any items in DB that we don't use any more
				for (Group item : dbItemsHashMap.values()) {
					// Anything still in the map was stored as a member group but is absent from
					// groupList.
					dao.delete(item);
				}

				return null;
			}
		});
	}

	/**
	 * Util method to build string for Query to get Recent Photos of a Group Queries for Photos that are tagged by the
	 * Group ID.
	 * 
	 * @param groupId
	 * @return Query - String query to use for FQL
	 */
	public static String buildGroupPhotosQuery(final String groupId) {
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT object_id,src_big,src_small,aid,caption,owner FROM photo WHERE object_id IN ");
		builder.append("(SELECT object_id FROM photo_tag WHERE subject=%GROUP_ID%)");

		// groupId is used as a regular-expression replacement, so a '$' or '\' in it is treated
		// specially rather than copied as is.
		return builder.toString().replaceAll("%GROUP_ID%", groupId);
	}
}
