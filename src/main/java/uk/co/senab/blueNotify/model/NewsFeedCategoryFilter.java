/*
 * Persists news-feed category filters, one row per category id, and offers static helpers that
 * add, remove, look up and list those rows through the helper's DAO. Callers create a filter from
 * a category, then test feed categories against the stored filters either one at a time with
 * matchesCategory or in bulk through the map keyed by category id. Each static helper checks for a
 * null helper before touching the database.
 */
package uk.co.senab.blueNotify.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.blueNotify.DatabaseHelper;

@DatabaseTable(tableName = "nf_category_filter")
public class NewsFeedCategoryFilter implements Serializable {

	private static final long serialVersionUID = 5293188321452685764L;

	private static final String COL_ID = "id";
	private static final String COL_FILTERED_NAME = "filtered_name";
	private static final String COL_FILTERED_ID = "filtered_id";

	@DatabaseField(columnName = COL_ID, generatedId = true)
	private int id;

	@DatabaseField(columnName = COL_FILTERED_NAME)
	private String name;

	/**
	 * The unique constraint allows at most one filter row per category id, so the map built in
	 * getMapByFilteredId never has two rows competing for one key.
	 */
	@DatabaseField(columnName = COL_FILTERED_ID, unique = true)
	private String filteredId;

	public NewsFeedCategoryFilter() {}

	public NewsFeedCategoryFilter(String name, String categoryId) {
		this.name = name;
		this.filteredId = categoryId;
	}

	/**
	 * A category whose id is null never matches, even a filter whose filteredId is also null.
	 */
	public final boolean matchesCategory(NewsFeedCategory category) {
		final String categoryId = category.getId();
		return categoryId != null && categoryId.equals(filteredId);
	}

	/**
	 * Does nothing when helper is null; the row to remove is identified by the filter object
	 * passed in.
	 */
	public static void delete(DatabaseHelper helper, NewsFeedCategoryFilter category) throws SQLException {
		if (helper != null) {
			Dao<NewsFeedCategoryFilter, String> dao = helper.getNewsFeedCategoryFilterDao();
			dao.delete(category);
		}
	}

	/**
	 * Returns false without writing when helper, category or the category's id is null; otherwise
	 * true when the DAO reports at least one created row.
	 */
	public static boolean create(DatabaseHelper helper, NewsFeedCategory category) throws SQLException {
		boolean success = false;

		if (helper != null && category != null) {
			final String catId = category.getId();
			final NewsFeedCategoryFilter filter = (catId != null ? new NewsFeedCategoryFilter(category.getName(),
					catId) : null);

			if (filter != null) {
				success = helper.getNewsFeedCategoryFilterDao().create(filter) > 0;
			}
		}
		return success;
	}

	public static NewsFeedCategoryFilter findByCategory(DatabaseHelper helper, NewsFeedCategory category)
			throws SQLException {
		if (helper == null) return null;

		final Dao<NewsFeedCategoryFilter, String> dao = helper.getNewsFeedCategoryFilterDao();
		final QueryBuilder<NewsFeedCategoryFilter, String> queryBuilder = dao.queryBuilder();
		final Where<NewsFeedCategoryFilter, String> where = queryBuilder.where();

		where.eq(COL_FILTERED_ID, category.getId());

		return dao.queryForFirst(queryBuilder.prepare());
	}

	public static List<NewsFeedCategoryFilter> getAll(DatabaseHelper helper) throws SQLException {
		if (helper == null) return null;

		final Dao<NewsFeedCategoryFilter, String> dao = helper.getNewsFeedCategoryFilterDao();
		final QueryBuilder<NewsFeedCategoryFilter, String> queryBuilder = dao.queryBuilder();
		// Rows come back ordered by ascending generated id.
		queryBuilder.orderBy(COL_ID, true);

		return dao.query(queryBuilder.prepare());
	}

	public static HashMap<String, NewsFeedCategoryFilter> getMapByFilteredId(DatabaseHelper helper)
			throws SQLException {
		HashMap<String, NewsFeedCategoryFilter> map = null;

		final List<NewsFeedCategoryFilter> categories = getAll(helper);
		// With no stored filters the method returns null rather than an empty map, so callers must
		// check for null.
		if (categories.size() > 0) {
			map = new HashMap<String, NewsFeedCategoryFilter>();
			for (NewsFeedCategoryFilter category : categories) {
				map.put(category.filteredId, category);
			}
		}

		return map;
	}

	@Override
	public String toString() {
		return "NewsFeedCategoryFilter [id=" + id + ", name=" + name + ", filteredId=" + filteredId + "]";
	}

}
