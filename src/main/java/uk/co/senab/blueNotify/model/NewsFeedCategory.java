/*
 * Represents a news-feed filter category, parsed from a JSON array and cached in the nf_category
 * table. parseCategories keeps the named entries, appends a synthetic saved-posts category and
 * sorts the result by rank. saveCategories replaces the whole table with a given list, and
 * loadCategories reads it back ordered by rank.
 */
package uk.co.senab.blueNotify.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.DatabaseHelper;

@DatabaseTable(tableName = "nf_category")
public class NewsFeedCategory implements Serializable {
    private static final long serialVersionUID = 5293188321452685764L;

    @DatabaseField(columnName = "app_name")
    private String name;
    /**
     * Primary key, taken from filter_key in the response; the two fixed ids checked below mark
     * categories the app creates itself.
     */
    @DatabaseField(columnName = "id", id = true)
    private String id;
    /**
     * Lower ranks sort first, both in parseCategories and in loadCategories.
     */
    @DatabaseField(columnName = "rank")
    int rank;

    /**
     * ORMLite needs this constructor: it creates an empty instance and fills the annotated fields
     * when reading rows.
     */
    public NewsFeedCategory() {

    }

    public NewsFeedCategory(String id, String name, int rank) {
        this.name = name;
        this.id = id;
        this.rank = rank;
    }

    public final String getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final boolean isTapForFilters() {
        return id.equals("fc_tap_for_filters_id");
    }

    public final boolean isSavedPosts() {
        return id.equals("fc_saved_posts_id");
    }

    /**
     * Returns false when filters is null, when the category id is null, or when no filter is
     * stored under that id. Otherwise the result comes from that filter's matchesCategory.
     */
    public static boolean matchesFilters(NewsFeedCategory category,
                                         HashMap<String, NewsFeedCategoryFilter> filters) {
        boolean matches = false;
        if (filters != null) {
            final String id = category.id;
            matches = id != null && filters.containsKey(id) && filters.get(id).matchesCategory(category);
        }

        return matches;
    }

    /**
     * Throws JSONException if the response is not a JSON array, or if a named entry lacks
     * filter_key or rank. Entries whose name is missing or empty are skipped.
     */
    public static ArrayList<NewsFeedCategory> parseCategories(String response) throws JSONException {
        JSONArray categories = new JSONArray(response);

        ArrayList<NewsFeedCategory> ret = new ArrayList<NewsFeedCategory>();

        final int len = categories.length();
        for (int i = 0; i < len; i++) {
            JSONObject jObj = categories.getJSONObject(i);

            String name = AppHelper.nullIfEmpty(jObj.optString("name"));
            if (name != null) {
                NewsFeedCategory category = new NewsFeedCategory(jObj.getString("filter_key"), name,
                        jObj.getInt("rank"));
                ret.add(category);
            }
        }

        // Manually add saved posts filter
        NewsFeedCategory saved = new NewsFeedCategory("fc_saved_posts_id", "Saved Posts", 0);
        // The saved-posts category gets rank 0, so it sorts before any category with a positive
        // rank.
        ret.add(saved);

        // Collections.sort is stable, so categories of equal rank that are not saved posts keep
        // their response order. Example: nf at rank 0, A at 2 and B at 1, plus saved at 0, sort as
        // saved, nf, B, A.
        Collections.sort(ret, new Comparator<NewsFeedCategory>() {
            @Override
            public int compare(NewsFeedCategory o1, NewsFeedCategory o2) {
                // Ordered by rank; saved posts come first among equal ranks, so "nf" is placed after them
                if (o1.rank != o2.rank) {
                    return o1.rank < o2.rank ? -1 : 1;
                }
                final boolean s1 = o1.isSavedPosts();
                final boolean s2 = o2.isSavedPosts();
                if (s1 == s2) {
                    return 0;
                }
                return s1 ? -1 : 1;
            }
        });

        return ret;
    }

    public static List<NewsFeedCategory> loadCategories(DatabaseHelper helper) throws SQLException {
        if (helper == null) {
            return null;
        }

        final Dao<NewsFeedCategory, String> dao = helper.getNewsFeedCategoryDao();

        final QueryBuilder<NewsFeedCategory, String> builder = dao.queryBuilder();
        // Rows come back in ascending rank.
        builder.orderBy("rank", true);

        return dao.query(builder.prepare());
    }

    public static void saveCategories(DatabaseHelper helper, final List<NewsFeedCategory> categories)
            throws SQLException {
        // A null helper makes the call do nothing.
        if (helper != null) {
            final Dao<NewsFeedCategory, String> dao = helper.getNewsFeedCategoryDao();

            helper.runInTransaction(new Callable<Void>() {
                @Override
                public Void call() throws SQLException {
                    // All existing rows are deleted before the list is inserted, so afterwards the
                    // table holds only the given categories. The delete and the inserts run in the
                    // same transaction.
                    DeleteBuilder<NewsFeedCategory, String> delBuilder = dao.deleteBuilder();
                    dao.delete(delBuilder.prepare());

                    for (NewsFeedCategory category : categories) {
                        dao.create(category);
                    }

                    return null;
                }
            });

        }
    }

}
