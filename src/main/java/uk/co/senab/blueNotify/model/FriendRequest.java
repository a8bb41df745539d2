package uk.co.senab.blueNotify.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.DatabaseHelper;

/**
 * Friend Request Class - implements IGraphObject.
 */
@DatabaseTable(tableName = "friend_request")
public class FriendRequest implements IGraphObject {

	/** Serial Version UID */
	private static final long serialVersionUID = -8651895380503198760L;

	/** Unread Count from Facebook */
	private static int numberOfUnreadOnFb = 0;

	/** ID of the requesting user */
	@DatabaseField(columnName = "id", id = true)
	private String id;

	/** Name of Friend Request */
	@DatabaseField(columnName = "name")
	private String name;

	/** When request was last updated */
	@DatabaseField(columnName = "last_updated")
	private long lastUpdated;

	/** Is this unread on Facebook */
	@DatabaseField(columnName = "unread_on_fb")
	private boolean unreadOnFb = false;

	/** Is this unread in FriendCaster */
	@DatabaseField(columnName = "unread_on_fc")
	private boolean unreadOnFc = false;

	public FriendRequest() {
		// ORMLite needs a no-arg constructor
	}

	/**
	 * Constructor which accepts all params.
	 * 
	 * @param mId - ID
	 * @param mName - Name of FriendRequest
	 * @param mLastUpdated - When it was last updated
	 * @param mUnread - Is this unread on Facebook
	 */
	public FriendRequest(String mId, String mName, long mLastUpdated, boolean mUnread) {
		this.id = mId;
		this.name = mName;
		this.lastUpdated = mLastUpdated;
		this.unreadOnFb = mUnread;
	}

	/**
	 * Constructor which accepts all params.
	 * 
	 * @param mId - ID
	 * @param mName - Name of FriendRequest
	 * @param mLastUpdated - When it was last updated
	 * @param mUnreadOnFb - Is this unread on Facebook
	 * @param mUnreadOnFc - Is this unread in FriendCaster
	 */
	public FriendRequest(String mId, String mName, long mLastUpdated, boolean mUnreadOnFb, boolean mUnreadOnFc) {
		this.id = mId;
		this.name = mName;
		this.lastUpdated = mLastUpdated;
		this.unreadOnFb = mUnreadOnFb;
		this.unreadOnFc = mUnreadOnFc;
	}

	/**
	 * Get Id of request
	 * 
	 * @return {@link String} ID
	 */
	@Override
	public final String getId() {
		return id;
	}

	/**
	 * Get name of request
	 * 
	 * @return {@link String}
	 */
	@Override
	public final String getName() {
		return name;
	}

	/**
	 * Get when request was last updated
	 * 
	 * @return long timestamp
	 */
	public final long getLastUpdated() {
		return lastUpdated;
	}

	/**
	 * Get result of Unread FriendsRequests
	 * 
	 * @return int
	 */
	public static int getNumberOfUnreadOnFb() {
		return numberOfUnreadOnFb;
	}

	/**
	 * Parse given JSONObject and create ArrayList.
	 * 
	 * @param helper
	 * @param json {@link JSONObject} to parse data from
	 * @return ArrayList - ArrayList of FriendRequests
	 */
	public static ArrayList<FriendRequest> parseFriendRequests(DatabaseHelper helper, JSONObject json) {
		// Returns null for an empty "data" array and an empty list if "data" is missing. Entries
		// that fail to parse are left out, and each parsed entry is also written to the database.
		ArrayList<FriendRequest> list = null;

		try {
			// Get summary if there is one
			JSONObject summaryJson = null;
			if (json.has("summary")) {
				summaryJson = json.optJSONObject("summary");
			}

			if (summaryJson != null) {
				// Shared across all instances and overwritten only when a summary object is
				// present, so a response without one leaves the previous count in place.
				numberOfUnreadOnFb = summaryJson.optInt("unread_count", 0);
			}

			list = new ArrayList<FriendRequest>();

			JSONArray jsonArray = json.getJSONArray("data");
			if (null == jsonArray || jsonArray.length() == 0) {
				// An empty array yields null rather than an empty list, so callers must check for
				// null.
				list = null;
			} else {
				final int length = jsonArray.length();
				JSONObject requestJson;
				FriendRequest request;
				for (int i = 0; i < length; i++) {
					requestJson = jsonArray.getJSONObject(i);
					// Parsing also saves the request, so the database changes even if the caller
					// discards the returned list.
					request = parseFriendRequest(helper, requestJson);
					if (null != request) {
						list.add(request);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Method to parse an individual request - this method does the heavy lifting ;-)
	 * 
	 * @param helper
	 * 
	 * @param json - JSONObject to parse
	 * @return FriendRequest
	 */
	private static FriendRequest parseFriendRequest(DatabaseHelper helper, JSONObject json) {
		// Merges the request into the stored row with the same requester id and saves it. Returns
		// null when reading the JSON or the database call fails.
		FriendRequest request;

		try {
			String id = null;
			String userName = null;
			long updated_time;
			boolean unread = false;

			// The id and name come only from "from". Without it, both stay null and no stored row
			// is looked up.
			if (json.has("from")) {
				final JSONObject fromObject = json.getJSONObject("from");
				id = fromObject.getString("id");
				userName = fromObject.getString("name");
			}

			// Get updated time
			updated_time = AppHelper.getCreatedTime(json, true);

			unread = json.optBoolean("unread", false);

			// See if it already exists
			if (null != id) {
				request = helper.getFriendRequestDao().queryForId(id);
			} else {
				request = null;
			}

			// An existing row keeps its unreadOnFc flag, so a request marked read in FriendCaster
			// stays read after later refreshes.
			if (null != request) {
				// If it does, update it
				request.name = userName;
				request.lastUpdated = updated_time;
				request.unreadOnFb = unread;
			} else {
				// A new request starts unread in FriendCaster exactly when it is unread on
				// Facebook.
				request = new FriendRequest(id, userName, updated_time, unread, unread == true ? true : false);
			}

			saveFriendRequest(helper, request);
		} catch (JSONException e) {
			e.printStackTrace();
			request = null;
		} catch (SQLException e) {
			e.printStackTrace();
			request = null;
		}

		return request;
	}

	/**
	 * Inserts or replaces the row by id. A null helper or request is silently ignored.
	 */
	private static void saveFriendRequest(DatabaseHelper helper, final FriendRequest request) throws SQLException {
		if (null == helper || null == request) {
			return;
		}

		final Dao<FriendRequest, String> dao = helper.getFriendRequestDao();

		helper.runInTransaction(new Callable<Void>() {
			@Override
			public Void call() throws SQLException {
				dao.createOrUpdate(request);
				return null;
			}
		});
	}

	/**
	 * Counts requests unread both on Facebook and in FriendCaster. A null list gives 0, and null
	 * entries are skipped.
	 */
	public static int countUnreadOnBoth(List<FriendRequest> list) {
		int count = 0;

		if (null != list) {
			for (FriendRequest request : list) {
				if (null != request) {
					if (request.unreadOnFb && request.unreadOnFc) {
						count++;
					}
				}
			}
		}

		return count;
	}

	/**
	 * Marks every stored request as read in FriendCaster and leaves unreadOnFb untouched. Each row
	 * is saved on its own, so a failure part way through leaves the earlier rows already cleared.
	 */
	public static void clearUnreadOnFc(DatabaseHelper helper) throws SQLException {
		if (null == helper) {
			return;
		}

		final Dao<FriendRequest, String> dao = helper.getFriendRequestDao();
		final List<FriendRequest> list = dao.query(dao.queryBuilder().prepare());

		for (FriendRequest request : list) {
			request.unreadOnFc = false;
			saveFriendRequest(helper, request);
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("FriendRequest [id=");
		builder.append(id);
		builder.append(", unreadOnFb=");
		builder.append(unreadOnFb);
		builder.append(", unreadOnFc=");
		builder.append(unreadOnFc);
		builder.append("]");
		return builder.toString();
	}
}
