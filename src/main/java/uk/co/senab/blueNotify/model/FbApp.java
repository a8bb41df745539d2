/*
 * Holds one app record mapped to the "fb_app" table. It is built from a JSON object by fromJson or
 * loaded by id through the helper's app DAO with findById. fromJson requires "id" and "name" and
 * leaves the other four fields null when they are absent, so a parsed app may carry only those two
 * values.
 */
package uk.co.senab.blueNotify.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotify.DatabaseHelper;

@DatabaseTable(tableName = "fb_app")
public class FbApp implements IGraphObject {

	private static final long serialVersionUID = 6603823435706712928L;

	@DatabaseField(columnName = "id", id = true)
	private String id;

	@DatabaseField(columnName = "name")
	private String name;

	@DatabaseField(columnName = "description")
	private String description;

	@DatabaseField(columnName = "category")
	private String category;

	@DatabaseField(columnName = "sub_category")
	private String subCategory;

	@DatabaseField(columnName = "company")
	private String company;

	public FbApp() {
	}

	public FbApp(String id, String name, String description, String category, String subCategory, String company) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.category = category;
		this.subCategory = subCategory;
		this.company = company;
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

	public final String getDescription() {
		return description;
	}

	public final String getSubCategory() {
		return subCategory;
	}

	public final String getCompany() {
		return company;
	}

	@Override
	public String toString() {
		// The display string is the name alone, so it is null when the name is null.
		return this.name;
	}

	public static FbApp findById(DatabaseHelper helper, String id) throws SQLException {
		// Returns null without querying when either the helper or the id is null; otherwise it
		// returns the first row whose id column matches, or null if none matches.
		if (helper != null && id != null) {
			final Dao<FbApp, String> dao = helper.getFbAppDao();
			final QueryBuilder<FbApp, String> qb = dao.queryBuilder();
			qb.where().eq("id", id);
			final PreparedQuery<FbApp> pq = qb.prepare();
			return dao.queryForFirst(pq);
		}
		return null;
	}

	public static FbApp fromJson(JSONObject json) {
		FbApp app = null;
		try {
			// getString throws on a missing key; the catch below turns that into a null result
			// instead of a partly built app.
			final String id = json.getString("id");
			final String name = json.getString("name");
			// optString with a null default leaves absent optional fields null rather than empty.
			final String description = json.optString("description", null);
			final String category = json.optString("category", null);
			// The JSON key is "subcategory", but the value is stored in the sub_category column.
			final String subCategory = json.optString("subcategory", null);
			final String company = json.optString("company", null);

			app = new FbApp(id, name, description, category, subCategory, company);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return app;
	}
}
