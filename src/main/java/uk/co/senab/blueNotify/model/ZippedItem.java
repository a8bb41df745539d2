/*
 * Stores filter entries in the "zipped_item" table, each with a type code and the id it filters
 * on. Type 0 keys on a post's attribution id, type 1 on a sender or user id, and type 2 on a
 * notification target id. The add methods build an entry from a post, notification or user and
 * insert it. getByType, getNotificationMap and getMapByTypes read entries back, and the two map
 * methods key them by filteredId for lookup. matchesPost tests a post against a type 0 or type 1
 * entry.
 */
package uk.co.senab.blueNotify.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import uk.co.senab.blueNotify.DatabaseHelper;

@DatabaseTable(tableName = "zipped_item")
public class ZippedItem implements Serializable {

	private static final long serialVersionUID = 5293188321452685764L;

	private static final String COL_ID = "id";
	private static final String COL_NOTIFICATION_SENDER_ID = "notification_sender_id";

	private static final String COL_FILTER_TYPE = "type";
	private static final String COL_FILTERED_NAME = "filtered_name";
	private static final String COL_FILTERED_ID = "filtered_id";
	private static final String COL_FILTERED_BODY = "filtered_body";

	@DatabaseField(columnName = COL_ID, generatedId = true)
	private int id;

	@DatabaseField(columnName = COL_FILTER_TYPE)
	private int type;

	@DatabaseField(columnName = COL_FILTERED_NAME)
	private String name;

	@DatabaseField(columnName = COL_FILTERED_BODY)
	private String body;

	/**
	 * Unique across all types, so a single id cannot be stored under two different filter types.
	 */
	@DatabaseField(columnName = COL_FILTERED_ID, unique = true)
	private String filteredId;

	@DatabaseField(columnName = COL_NOTIFICATION_SENDER_ID)
	private String notificationSenderId;

	/* ========================= */
	/* CONSTRUCTORS */
	/* ========================= */

	public ZippedItem() {
	}

	public ZippedItem(final int type, final String name, final String filteredId) {
		// Used for post and user filters, which have no body and no notification sender, so both
		// are left null.
		this(type, name, null, filteredId, null);
	}

	public ZippedItem(final int type, final String name, final String body, final String filteredId,
			final String notificationSenderId) {
		this.type = type;
		this.name = name;
		this.body = body;
		this.filteredId = filteredId;
		this.notificationSenderId = notificationSenderId;
	}

	/* ========================= */
	/* GETTER/SETTER METHODS */
	/* ========================= */

	public final String getName() {
		return name;
	}

	public final String getFilteredId() {
		return filteredId;
	}

	public final int getType() {
		return type;
	}

	public final String getBody() {
		return body;
	}

	public final String getNotificationSenderId() {
		return notificationSenderId;
	}

	public final void setName(final String name) {
		this.name = name;
	}

	public final void setBody(final String body) {
		this.body = body;
	}

	public final void setNotificationSenderId(final String notificationSenderId) {
		this.notificationSenderId = notificationSenderId;
	}

	/**
	 * Only types 0 and 1 have a case, so a type 2 entry or any other code always returns false.
	 */
	public final boolean matchesPost(final Post post) {
		boolean matches = false;
		switch (type) {
		case 0: // filtered by attribution
			final String attributionId = post.getAttributionId();
			// The null check means a post with no attribution never matches, even if filteredId is
			// null.
			if (attributionId != null && attributionId.equals(filteredId)) {
				matches = true;
			}
			break;
		case 1: // filtered by sender
			final String senderId = post.getSenderId();
			if (senderId != null && senderId.equals(filteredId)) {
				matches = true;
			}
			break;
		}
		return matches;
	}

	/* ========================= */
	/* SQL Methods */
	/* ========================= */

	public static void delete3(final DatabaseHelper helper, final ZippedItem item) throws SQLException {
		if (helper == null)
			return;

		final Dao<ZippedItem, String> zippedDao = helper.getZippedItemDao();
		// ORMLite's delete matches on the generated id, so the item should be an instance read
		// from the table.
		zippedDao.delete(item);
	}

	public static boolean addFromPost(final Context context, final DatabaseHelper helper, final Post post, int type)
			throws SQLException {
		// Returns false, without touching the database, when the helper or post is null, when the
		// type is not 0 or 1, or when the chosen id is missing.
		if (helper == null || post == null)
			return false;

		ZippedItem item = null;
		switch (type) {
		case 0: // filtered by attribution
			final String attributionId = post.getAttributionId();
			if (attributionId != null) {
				// The display name is stored alongside the id so getAll and getByType can sort the
				// entries by it.
				item = new ZippedItem(type, post.getAttribution(), attributionId);
			}
			break;
		case 1: // filtered by sender
			final String senderId = post.getSenderId();
			if (senderId != null) {
				item = new ZippedItem(type, post.getSenderName(context), senderId);
			}
			break;
		}

		if (item != null) {
			// create returns the number of rows inserted, so 1 means success.
			final int result = helper.getZippedItemDao().create(item);
			return result > 0;
		}
		return false;
	}

	public static boolean addFromNotification(final DatabaseHelper helper, final FbNotification it)
			throws SQLException {
		if (helper == null || it == null)
			return false;

		ZippedItem item = null;

		final String targetId = it.getTargetId();
		final String title = it.getText();
		final String body = it.getBody();
		final String notificationSenderId = it.getSender();

		// A notification without a target id produces no entry and returns false.
		if (targetId != null) {
			// type 2: filtered notification
			item = new ZippedItem(2, title, body, targetId, notificationSenderId);
		}

		if (item != null) {
			final int result = helper.getZippedItemDao().create(item);
			return result > 0;
		}
		return false;
	}

	public static boolean addFromUser(final DatabaseHelper helper, final User it) throws SQLException {
		if (helper == null || it == null)
			return false;

		ZippedItem item = null;

		final String senderId = it.getId();
		final String senderName = it.getName();

		// Both the id and the name must be present; otherwise nothing is stored.
		if (senderId != null && senderName != null) {
			item = new ZippedItem(1, senderName, senderId);
		}

		if (item != null) {
			final int result = helper.getZippedItemDao().create(item);
			return result > 0;
		}
		return false;
	}

	public static List<ZippedItem> getAll(final DatabaseHelper helper) throws SQLException {
		if (helper == null)
			return null;

		final Dao<ZippedItem, String> dao = helper.getZippedItemDao();
		final QueryBuilder<ZippedItem, String> qb = dao.queryBuilder();
		// Ascending by filtered_name across every type.
		qb.orderBy(ZippedItem.COL_FILTERED_NAME, true);
		final PreparedQuery<ZippedItem> pq = qb.prepare();
		return dao.query(pq);
	}

	public static List<ZippedItem> getByType(final DatabaseHelper helper, int type) throws SQLException {
		if (helper == null)
			return null;

		final Dao<ZippedItem, String> dao = helper.getZippedItemDao();
		final QueryBuilder<ZippedItem, String> qb = dao.queryBuilder();
		// Same name ordering as getAll, limited to a single type code.
		qb.orderBy(ZippedItem.COL_FILTERED_NAME, true).where().eq(ZippedItem.COL_FILTER_TYPE, type);
		final PreparedQuery<ZippedItem> pq = qb.prepare();
		return dao.query(pq);
	}

	public static void replaceAll(final DatabaseHelper helper, final List<ZippedItem> items) throws SQLException {
		if (helper == null)
			return;

		helper.runInTransaction(new Callable<Void>() {
			@Override
			public Void call() throws SQLException {

				final Dao<ZippedItem, String> dao = helper.getZippedItemDao();

				DeleteBuilder<ZippedItem, String> db = dao.deleteBuilder();
				// A delete builder with no where clause removes every row. Running it inside the
				// same runInTransaction call as the inserts groups the clear and the refill
				// together.
				dao.delete(db.prepare());

				for (ZippedItem i : items) {
					dao.create(i);
				}

				return null;
			}
		});

	}

	public static void update(final DatabaseHelper helper, final ZippedItem item) throws SQLException {
		if (helper == null)
			return;

		helper.runInTransaction(new Callable<Void>() {
			@Override
			public Void call() throws SQLException {
				final Dao<ZippedItem, String> dao = helper.getZippedItemDao();
				// update matches the row by the generated id, so the item must come from the
				// table.
				dao.update(item);
				return null;
			}
		});
	}

	public static HashMap<String, ZippedItem> getNotificationMap(DatabaseHelper helper) throws SQLException {
		// type 2: filtered notifications
		final List<ZippedItem> zippedNotifications = getByType(helper, 2);
		HashMap<String, ZippedItem> zippedNotificationsMap = null;
		// Returns null rather than an empty map when there are no type 2 entries or the helper is
		// null, so callers must check for null.
		if (zippedNotifications != null && zippedNotifications.size() > 0) {
			zippedNotificationsMap = new HashMap<String, ZippedItem>();
			for (ZippedItem i : zippedNotifications) {
				zippedNotificationsMap.put(i.filteredId, i);
			}
		}
		return zippedNotificationsMap;
	}

	public static HashMap<String, ZippedItem> getMapByTypes(DatabaseHelper helper, int[] ids) throws SQLException {
		final HashMap<String, ZippedItem> map = new HashMap<String, ZippedItem>();
		// Example: passing {0, 1} merges the attribution and sender filters into one map. Unlike
		// getNotificationMap, a null helper or no matches gives an empty map.
		for (int id : ids) {
			final List<ZippedItem> zippedList = getByType(helper, id);
			if (zippedList != null && zippedList.size() > 0) {
				for (ZippedItem i : zippedList) {
					map.put(i.filteredId, i);
				}
			}
		}
		return map;
	}

}
