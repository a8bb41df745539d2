/*
 * Stores a person row in the "friend" table, keyed by a string id that the caller supplies. Rows
 * are built from JSON by parse and parseList, and the birthday text is turned into epoch
 * milliseconds by the constructor. The type column separates rows: parseList tags type 1, getAll
 * and getUpcomingBirthdays read type 1, and getMe reads type 2. replaceAll swaps the table
 * contents inside helper.runInTransaction, and save inserts or updates one row.
 */
package uk.co.senab.blueNotify.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.DatabaseHelper;

@DatabaseTable(tableName = "friend")
public class User implements Comparable, IGraphObject {

	private static final long serialVersionUID = -8651895380503198760L;

	/**
	 * The primary key is not generated, so id must be set before create; a second create with the
	 * same id fails.
	 */
	@DatabaseField(columnName = "id", id = true)
	private String id;

	@DatabaseField(columnName = "name")
	private String name;

	@DatabaseField(columnName = "f_name")
	private String firstName;

	@DatabaseField(columnName = "l_name")
	private String lastName;

	/**
	 * The value -1 means unknown; the birth getters then return -1 or null, and
	 * getUpcomingBirthdays filters on it.
	 */
	@DatabaseField(columnName = "birthday")
	private long birthday;

	@DatabaseField(columnName = "quotes_text")
	private String quotes;

	@DatabaseField(columnName = "bio_text")
	private String bio;

	@DatabaseField(columnName = "about_text")
	private String about;

	/**
	 * Package-visible so that replaceAll can compare it directly against the stored row.
	 */
	@DatabaseField(columnName = "last_updated")
	long lastUpdated;

	@DatabaseField(columnName = "r_status")
	private String relationshipStatus;

	@DatabaseField(columnName = "sig_other_id")
	private String significantOtherId;

	@DatabaseField(columnName = "sig_other_name")
	private String significantOtherName;

	@DatabaseField(columnName = "email")
	private String emailAddress;

	@DatabaseField(columnName = "website")
	private String website;

	@DatabaseField(columnName = "type")
	private int type;

	/**
	 * Not a column, so users read from the database have a null locale.
	 */
	private String locale = null;

	/**
	 * No-argument constructor, which ORMLite uses to build objects from query rows.
	 */
	public User() {
	}

	public User(String id, String name, String fName, String lName, String birthday_str, long lu, String about,
			String bio, String quotes, String relStatus, String sigOtherId, String sigOtherName, String email,
			String website, int type, String locale) {
		this.id = id;
		this.name = name;
		this.firstName = fName;
		this.lastName = lName;
		this.quotes = quotes;
		this.bio = bio;
		this.about = about;
		this.lastUpdated = lu;
		this.relationshipStatus = relStatus;
		this.significantOtherId = sigOtherId;
		this.significantOtherName = sigOtherName;
		this.emailAddress = email;
		this.website = website;
		this.type = type;
		this.locale = locale;

		// Parse birthday
		birthday = -1;
		if (null != birthday_str) {
			Calendar cal = Calendar.getInstance();
			final String[] parts = birthday_str.split("/");

			// Bday should have at least Month and Day
			if (parts.length >= 2) {
				cal.set(Calendar.MONTH, Integer.parseInt(parts[0]) - 1);// First
																		// Part
																		// is
																		// month
																		// (indexed
																		// from
																		// 0)
				cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[1]));// Second
																			// Part
																			// is
																			// day
				cal.set(Calendar.HOUR_OF_DAY, 12); // Set time to midday

				if (parts.length == 3) {
					cal.set(Calendar.YEAR, Integer.parseInt(parts[2])); // Third
																		// part
																		// is
																		// year
				}

				birthday = cal.getTimeInMillis();
			}
		}
	}

	/**
	 * Orders by name with case-sensitive String.compareTo; the argument is cast to User.
	 */
	@Override
	public int compareTo(Object another) {
		final User f2 = (User) another;
		return name.compareTo(f2.name);
	}

	@Override
	public final String getId() {
		return id;
	}

	public final long getLastUpdated() {
		return lastUpdated;
	}

	public final String getAbout() {
		return about;
	}

	public final String getBio() {
		return bio;
	}

	public final String getQuotes() {
		return quotes;
	}

	public final String getFirstName() {
		return firstName;
	}

	public final String getLastName() {
		return lastName;
	}

	@Override
	public final String getName() {
		return name;
	}

	public final long getBirthday() {
		return birthday;
	}

	/**
	 * "%%0%dd" with 2 formats to "%02d", so a birthday parsed from "3/5" gives "YYYY-03-05". The
	 * year is not padded, and the default time zone is used both when storing and when reading.
	 */
	public final String getBirthdayString() {
		if (birthday != -1) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(birthday);

			final String format = String.format("%%0%dd", 2);
			StringBuilder sb = new StringBuilder();

			sb.append(cal.get(Calendar.YEAR));
			sb.append("-");
			sb.append(String.format(format, cal.get(Calendar.MONTH) + 1));
			sb.append("-");
			sb.append(String.format(format, cal.get(Calendar.DAY_OF_MONTH)));

			return sb.toString();
		}
		return null;
	}

	/**
	 * Returns the month as 1 to 12 because the Calendar month is 0-based; unknown gives -1.
	 */
	public final int getBirthMonth() {
		if (birthday != -1) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(birthday);
			return cal.get(Calendar.MONTH) + 1;
		}
		return -1;
	}

	public final int getBirthDay() {
		if (birthday != -1) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(birthday);
			return cal.get(Calendar.DAY_OF_MONTH);
		}
		return -1;
	}

	public final int getBirthYear() {
		if (birthday != -1) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(birthday);
			return cal.get(Calendar.YEAR);
		}
		return -1;
	}

	public final String getRelationshipStatus() {
		return this.relationshipStatus;
	}

	public final String getSignificantOtherId() {
		return this.significantOtherId;
	}

	public final String getSignificantOtherName() {
		return this.significantOtherName;
	}

	public final String getEmailAddress() {
		return this.emailAddress;
	}

	public final String getWebsite() {
		return this.website;
	}

	public final int getType() {
		return this.type;
	}

	public final String getLocale() {
		return this.locale;
	}

	/**
	 * An empty "data" array returns null and a missing one returns an empty list; entries that
	 * fail parse are skipped, and every user is tagged type 1.
	 */
	public static ArrayList<User> parseList(JSONObject obj) {
		ArrayList<User> result = null;

		try {
			result = new ArrayList<User>();

			final JSONArray array = obj.getJSONArray("data");

			if (array.length() == 0) {
				result = null; // No friends, so lets return null
			} else {
				final int count = array.length();
				for (int i = 0; i < count; i++) {
					User full_user = parse(array.getJSONObject(i), 1);
					if (full_user != null) {
						result.add(full_user);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Only id and name are required; any missing one returns null. updated_time becomes
	 * lastUpdated through AppHelper.getUpdatedTime, or 0 when absent. significant_other subfields
	 * use optString without a default, so a missing id or name becomes an empty string.
	 */
	public static User parse(JSONObject obj, int type) {
		User result = null;
		try {
			final String id = obj.getString("id");
			final String name = obj.getString("name");
			final String fName = obj.optString("first_name", null);
			final String lName = obj.optString("last_name", null);

			String bday = obj.has("birthday") ? obj.getString("birthday") : null;

			String about = obj.has("about") ? obj.getString("about") : null;
			String bio = obj.has("bio") ? obj.getString("bio") : null;
			String quotes = obj.has("quotes") ? obj.getString("quotes") : null;

			long lu = obj.has("updated_time") ? AppHelper.getUpdatedTime(obj, true) : 0;
			String relStatus = obj.has("relationship_status") ? obj.getString("relationship_status") : null;

			String sigOtherId = null;
			String sigOtherName = null;
			if (obj.has("significant_other")) {
				JSONObject sigOther = obj.getJSONObject("significant_other");
				sigOtherId = sigOther.optString("id");
				sigOtherName = sigOther.optString("name");
			}

			String email = obj.optString("email", null);
			String website = obj.optString("website", null);

			String locale = obj.optString("locale", null);

			result = new User(id, name, fName, lName, bday, lu, about, bio, quotes, relStatus, sigOtherId,
					sigOtherName, email, website, type, locale);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * A null id returns null without touching the helper; otherwise the helper must be non-null.
	 */
	public static User getById(DatabaseHelper helper, String id) throws SQLException {

		User result = null;
		if (null != id) {
			Dao<User, String> friendDao = helper.getUserDao();
			result = friendDao.queryForId(id);
		}

		return result;
	}

	/**
	 * Returns type 1 users sorted by name; a null helper gives null.
	 */
	public static List<User> getAll(DatabaseHelper helper) throws SQLException {
		return queryByType(helper, 1);
	}

	/**
	 * Returns the first type 2 row by name, or null when there is none or the helper is null.
	 */
	public static User getMe(DatabaseHelper helper) throws SQLException {
		User result = null;
		if (null != helper) {
			List<User> list = queryByType(helper, 2);
			if (list.size() > 0) {
				result = list.get(0);
			}
		}

		return result;
	}

	private static List<User> queryByType(DatabaseHelper helper, int type) throws SQLException {
		List<User> result = null;
		if (null != helper) {
			Dao<User, String> dao = helper.getUserDao();
			QueryBuilder<User, String> qb = dao.queryBuilder();
			qb.orderBy("name", true).where().eq("type", type);
			result = dao.query(qb.prepare());
		}

		return result;
	}

	/**
	 * Returns type 1 users with a known birthday, ordered by the full stored millisecond value, so
	 * the year takes part in the order. A null helper gives null.
	 */
	public static List<User> getUpcomingBirthdays(DatabaseHelper helper) throws SQLException {
		List<User> result = null;
		if (null != helper) {
			final Dao<User, String> dao = helper.getUserDao();
			result = new ArrayList<User>(200);

			QueryBuilder<User, String> qb = dao.queryBuilder();
			qb.orderBy("birthday", true).where().eq("type", 1).and()
					.ne("birthday", -1);

			result.addAll(dao.query(qb.prepare()));

		}
		return result;
	}

	/**
	 * Below method allows us to replace all of the DB Friend objects with the
	 * new list.
	 */

	public static void replaceAll(final DatabaseHelper helper, final List<User> friendList) throws SQLException {
		if (null != helper) {
			final Dao<User, String> dao = helper.getUserDao();
			final boolean deleteMode = true;

			helper.runInTransaction(new Callable<Void>() {
				@Override
				public Void call() throws SQLException {

					HashMap<String, User> dbFriendMap = null;

					if (deleteMode) {
						// Delete all existing users
						DeleteBuilder<User, String> db = dao.deleteBuilder();
						dao.delete(db.prepare());

					} else {
						// Map the existing users by id
						List<User> dbFriendList = getAll(helper);
						dbFriendMap = new HashMap<String, User>();

						for (User f : dbFriendList) {
							dbFriendMap.put(f.getId(), f);
						}
					}

					// Loop through fbFriend list
					for (User f : friendList) {
						String id = f.getId();

						// With a filled map, unknown ids are created and known ones are updated
						// only when lastUpdated differs from the stored row.
						if (dbFriendMap == null || !dbFriendMap.containsKey(id)) {
							// This friend is not currently in DB so lets create
							// it
							dao.create(f);
						} else if (f.lastUpdated != dbFriendMap.get(id).getLastUpdated()) {
							// Update
							dao.update(f);
						}

						if (dbFriendMap != null) {
							dbFriendMap.remove(id);
						}
					}

					return null;
				}
			});
		}
	}

	/**
	 * Ignores a null helper or user. It reads the row by id to choose between update and create.
	 */
	public static void save(DatabaseHelper helper, User user) throws SQLException {
		if (null != helper && null != user) {
			Dao<User, String> userDao = helper.getUserDao();
			User dbUser = getById(helper, user.id);
			if (dbUser != null) {
				// Save to DB
				userDao.update(user);
			} else {
				userDao.create(user);
			}
		}
	}

	/**
	 * Returns the name, the same value getName gives.
	 */
	@Override
	public String toString() {
		return name;
	}
}
