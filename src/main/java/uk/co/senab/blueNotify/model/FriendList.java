/*
 * Maps friend lists to the "friendlist" table, parses them from a JSON result holding a "data"
 * array, and replaces or reads the stored set through the helper's friend-list DAO. replaceAll
 * clears the table and inserts the given lists, so it can store what fromJsonList returns.
 * allFriends builds an extra entry with a fixed id that is not parsed from JSON and is stored only
 * if a caller adds it to the list.
 */
package uk.co.senab.blueNotify.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotify.DatabaseHelper;
import uk.co.senab.blueNotify.R;

@DatabaseTable(tableName = "friendlist")
public class FriendList {

	@DatabaseField(id = true, columnName = "id")
	private String id;

	@DatabaseField(columnName = "name")
	private String name;

	public FriendList() {
	}

	public FriendList(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public final String getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	public static FriendList allFriends(Context context) {
		// Uses a fixed id, with the name taken from the localised friends string resource.
		return new FriendList("friendcaster-all-friends", context.getString(R.string.friends));
	}

	public static List<FriendList> fromJsonList(JSONObject graphResult) {
		final List<FriendList> listItems = new ArrayList<FriendList>();
		try {
			final JSONArray dataArray = graphResult.getJSONArray("data");
			// An empty data array gives null, while a missing "data" key is caught below and gives
			// an empty list, so callers see both.
			if (dataArray.length() == 0)
				return null;

			for (int i = 0, count = dataArray.length(); i < count; i++) {
				final FriendList item = fromJson(dataArray.getJSONObject(i));
				// Entries lacking id or name come back null from fromJson and are skipped.
				if (item != null) {
					listItems.add(item);
				}
			}
		} catch (JSONException e) {
			// A failure partway through returns the items already parsed.
			e.printStackTrace();
		}
		return listItems;
	}

	private static FriendList fromJson(JSONObject json) {
		FriendList item = null;
		try {
			final String id = json.getString("id");
			final String name = json.getString("name");
			item = new FriendList(id, name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return item;
	}

	public static void replaceAll(DatabaseHelper helper, final List<FriendList> list) throws SQLException {
		if (helper != null) {
			helper.runInTransaction(new Callable() {
				public Object call() throws SQLException {
					Dao<FriendList, String> dao = helper.getFriendListDao();
					// The unfiltered delete builder removes every row before the inserts, all
					// inside the same runInTransaction callback.
					final DeleteBuilder<FriendList, String> db = dao.deleteBuilder();
					final PreparedDelete<FriendList> pd = db.prepare();
					dao.delete(pd);

					for (FriendList item : list) {
						dao.create(item);
					}

					return null;
				}
			});
		}
	}

	public static List<FriendList> getAll(DatabaseHelper helper) throws SQLException {
		// A null helper gives null; otherwise all lists are returned in ascending name order.
		if (helper == null)
			return null;
		
		final Dao<FriendList, String> dao = helper.getFriendListDao();
		final QueryBuilder<FriendList, String> db = dao.queryBuilder();
		db.orderBy("name", true);
		return dao.query(db.prepare());
	}
}
