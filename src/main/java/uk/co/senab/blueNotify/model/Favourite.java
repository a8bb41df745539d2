/*
 * Stores favourites as rows keyed by id in the "faves" table, through static helpers that each
 * take a DatabaseHelper and use its favourite DAO. With a null helper, isFavourite answers false,
 * removeFavourite and addFavourite do nothing, and getAll returns null. addFavourite checks
 * isFavourite first, so a favourite that is already stored is left as it is.
 */
package uk.co.senab.blueNotify.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import uk.co.senab.blueNotify.DatabaseHelper;

@DatabaseTable(tableName = "faves")
public class Favourite implements Serializable {

	private static final long serialVersionUID = 4818445278545345733L;

	@DatabaseField(id = true, columnName = "id")
	private String id;

	@DatabaseField(columnName = "name")
	private String name;

	@DatabaseField(columnName = "date_added")
	private long dateAdded;

	public Favourite() {
	}

	public Favourite(String id, String name, long dateAdded) {
		this.id = id;
		this.name = name;
		this.dateAdded = dateAdded;
	}

	public final String getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	public static boolean isFavourite(DatabaseHelper helper, String id) throws SQLException {
		// Short-circuits on a null helper without touching the DAO; otherwise true when a row with
		// this id exists.
		return helper != null && helper.getFavouriteDao().queryForId(id) != null;
	}

	public static void removeFavourite(DatabaseHelper helper, String id) throws SQLException {
		if (helper != null) {
			// deleteIds takes a collection, so the single id is wrapped in a one-element set.
			final Collection<String> c = new HashSet<String>();
			c.add(id);
			helper.getFavouriteDao().deleteIds(c);
		}
	}

	public static void addFavourite(DatabaseHelper helper, Favourite item) throws SQLException {
		// An existing id keeps its stored name and dateAdded; the new item is dropped, not
		// updated.
		if (helper != null && item != null && !isFavourite(helper, item.id)) {
			helper.getFavouriteDao().create(item);
		}
	}

	public static void addFromGraphObject(DatabaseHelper helper, IGraphObject item)
			throws SQLException {
		// dateAdded is stamped with the current wall-clock time in milliseconds.
		addFavourite(helper, new Favourite(item.getId(), item.getName(), System.currentTimeMillis()));
	}

	public static List<Favourite> getAll(DatabaseHelper helper) throws SQLException {
		if (helper == null)
			return null;
		
		final Dao<Favourite, String> dao = helper.getFavouriteDao();
		final QueryBuilder<Favourite, String> qb = dao.queryBuilder();
		// Ascending by the name column.
		qb.orderBy("name", true);
		return dao.query(qb.prepare());
	}
}
