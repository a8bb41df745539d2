/*
 * Stores filter entries, each with an int type, a display name and a unique filtered id, in the
 * appfilter table. loadAppFilters reads all of them back, and saveAppFilters swaps the whole set
 * in one transaction.
 */
package uk.co.senab.blueNotify.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;

import uk.co.senab.blueNotify.DatabaseHelper;

@DatabaseTable(tableName = "appfilter")
public class AppFilter implements Serializable {
	private static final long serialVersionUID = 5293188321452685764L;

	private static final String COL_ID = "id";
	private static final String COL_FILTER_TYPE = "type";
	private static final String COL_FILTERED_NAME = "filtered_name";
	private static final String COL_FILTERED_ID = "filtered_id";

	/**
	 * Assigned by the database on insert; the no-argument and three-argument constructors leave it
	 * unset. loadAppFilters sorts by this column in ascending order.
	 */
	@DatabaseField(columnName = COL_ID, generatedId = true)
	private int id;

	@DatabaseField(columnName = COL_FILTER_TYPE)
	private int type;

	@DatabaseField(columnName = COL_FILTERED_NAME)
	private String name;

	/**
	 * Unique, so two filters in one saved list with the same filtered id make create throw
	 * SQLException, and that exception propagates out of saveAppFilters.
	 */
	@DatabaseField(columnName = COL_FILTERED_ID, unique = true)
	private String filteredId;

	public AppFilter() {
	}

	public AppFilter(int type, String name, String id) {
		this.type = type;
		this.name = name;
		this.filteredId = id;
	}

	public static List<AppFilter> loadAppFilters(final DatabaseHelper helper)
			throws SQLException {

		// Returns null, not an empty list, when helper is null.
		if (helper == null)
			return null;

		final Dao<AppFilter, String> dao = helper.getAppFilterDao();

		final QueryBuilder<AppFilter, String> qb = dao.queryBuilder();
		qb.orderBy(COL_ID, true);

		return dao.query(qb.prepare());
	}

	public static void saveAppFilters(final DatabaseHelper helper,
			final List<AppFilter> filters) throws SQLException {
		if (helper == null)
			return;

		helper.runInTransaction(new AppFilter$1(helper, filters));
	}
}
