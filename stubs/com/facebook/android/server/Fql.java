/*
 * Part of the stand-in for Facebook's servers: FQL, evaluated by an in-memory H2 database that holds the FQL tables
 * the app queries, filled from the server's objects and edges as the caller sees them. me() is the caller; an
 * IN (SELECT …) subquery is evaluated first and its values (every column, arrays flattened) put in its place;
 * #name in a multi-query is the table of rows that query returned.
 */
package com.facebook.android.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Fql {

	/** Table and columns; ":n" a number, ":j" JSON; "a.b" is field b of JSON column a. */
	private static final String[] TABLES = {
			"stream post_id app_id attribution actor_id target_id message description description_tags:j"
					+ " attachment:j comment_info:j like_info:j tagged_ids:j place created_time:n updated_time:n"
					+ " source_id comment_info.comment_count:n like_info.like_count:n",
			"stream_key filter_key post_id",
			"comment id post_id object_id fromid text time:n likes:n",
			"profile id name type pic_square",
			"user uid name first_name last_name username pic_square pic_cover:j",
			"friend uid1 uid2",
			"page_fan uid page_id",
			"photo pid object_id aid album_object_id owner created:n caption src src_small src_big images:j"
					+ " like_info:j comment_info:j like_info.like_count:n comment_info.comment_count:n",
			"photo_tag object_id subject",
			"album aid object_id owner name description created:n modified_major:n size:n",
			"thread thread_id folder_id:n subject recipients:j updated_time:n parent_message_id parent_thread_id"
					+ " message_count:n snippet snippet_author object_id unread:n viewer_id",
			"message message_id thread_id author_id body created_time:n attachment:j",
			"status status_id uid message time:n",
			"stream_filter uid filter_key name rank:n type value" };
	private static final Set<String> JSON_COLUMNS = new HashSet<String>();
	private static final Set<String> DOTTED = new HashSet<String>();
	static {
		for (String table : TABLES) {
			for (String column : table.split(" ")) {
				if (column.endsWith(":j")) {
					JSON_COLUMNS.add(column.substring(0, column.length() - 2));
				}
				if (column.contains(".")) {
					DOTTED.add(column.substring(0, column.indexOf(':')));
				}
			}
		}
	}
	private static final Pattern IN_SELECT = Pattern.compile("(?i)\\bIN\\s*\\(\\s*SELECT\\b");
	private static final Pattern REFERENCE = Pattern.compile("#(\\w+)");

	private Fql() {
	}

	/** One query's rows. */
	static JSONArray query(FacebookServer server, String uid, String fql) throws SQLException, JSONException {
		try (Connection db = open(server, uid)) {
			// Any SQL that H2 accepts is run here as it stands, with no check of the WHERE clause.
			// Real FQL answers with an error unless the WHERE clause tests an indexable column of
			// the queried table. It also rejects SELECT * and queries over more than one table,
			// both of which H2 runs here.
			return run(db, prepare(db, fql, uid));
		}
	}

	/** A multi-query's results, [{"name":…, "fql_result_set":[…]}], each query after those it names. */
	static JSONArray multiQuery(FacebookServer server, String uid, JSONObject queries)
			throws SQLException, JSONException {
		JSONArray results = new JSONArray();
		List<String> pending = new ArrayList<String>();
		for (Iterator<String> k = queries.keys(); k.hasNext();) {
			pending.add(k.next());
		}
		try (Connection db = open(server, uid)) {
			while (!pending.isEmpty()) {
				String name = null;
				for (String candidate : pending) {
					Matcher m = REFERENCE.matcher(queries.getString(candidate));
					boolean ready = true;
					while (m.find()) {
						ready &= !pending.contains(m.group(1));
					}
					if (ready) {
						name = candidate;
						break;
					}
				}
				if (name == null) {
					throw new SQLException("Circular references in " + pending);
				}
				pending.remove(name);
				// Each query of the multi-query is run with the same freedom as query, without
				// real FQL's requirement of an indexable column in the WHERE clause.
				String sql = prepare(db, queries.getString(name), uid);
				results.put(new JSONObject().put("name", name).put("fql_result_set", run(db, sql)));
				try (Statement s = db.createStatement()) {
					s.execute("CREATE TABLE \"#" + name + "\" AS "
							+ sql.replaceFirst("(?is)^\\s*SELECT\\s.*?\\sFROM\\s", "SELECT * FROM "));
				}
			}
		}
		return results;
	}

	/** FQL into H2's SQL: me(), #name, JSON fields, subqueries evaluated, stream's filter_key. */
	private static String prepare(Connection db, String fql, String uid) throws SQLException, JSONException {
		String sql = fql.replaceAll("(?i)\\bme\\s*\\(\\s*\\)", "'" + uid + "'").replaceAll("#(\\w+)", "\"#$1\"");
		for (String dotted : DOTTED) {
			sql = sql.replaceAll("(?i)\\b" + Pattern.quote(dotted) + "\\b", "\"" + dotted + "\"");
		}
		return subqueries(db, sql);
	}

	/** Each IN (SELECT …) replaced by its values; stream's filter_key looked up in stream_key. */
	private static String subqueries(Connection db, String sql) throws SQLException, JSONException {
		for (Matcher m = IN_SELECT.matcher(sql); m.find(); m = IN_SELECT.matcher(sql)) {
			int open = sql.indexOf('(', m.start());
			int close = open;
			boolean quoted = false;
			for (int depth = 0; close < sql.length(); close++) {
				char c = sql.charAt(close);
				quoted ^= c == '\'';
				depth += quoted ? 0 : c == '(' ? 1 : c == ')' ? -1 : 0;
				if (depth == 0) {
					break;
				}
			}
			StringBuilder values = new StringBuilder();
			JSONArray rows = run(db, subqueries(db, sql.substring(open + 1, close)));
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				for (Iterator<String> k = row.keys(); k.hasNext();) {
					Object value = row.get(k.next());
					JSONArray all = value instanceof JSONArray ? (JSONArray) value : new JSONArray().put(value);
					for (int j = 0; j < all.length(); j++) {
						if (!all.isNull(j)) {
							values.append(values.length() == 0 ? "" : ", ").append('\'')
									.append(all.get(j).toString().replace("'", "''")).append('\'');
						}
					}
				}
			}
			sql = sql.substring(0, m.start()) + "IN (" + (values.length() == 0 ? "NULL" : values) + ")"
					+ sql.substring(close + 1);
		}
		if (Pattern.compile("(?i)\\bFROM\\s+stream\\b").matcher(sql).find()) {
			sql = sql.replaceAll("(?i)\\bfilter_key\\s*(=\\s*'[^']*'|IN\\s*\\([^)]*\\))",
					"post_id IN (SELECT post_id FROM stream_key WHERE filter_key $1)");
		}
		return sql;
	}

	private static JSONArray run(Connection db, String sql) throws SQLException, JSONException {
		JSONArray rows = new JSONArray();
		try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				JSONObject row = new JSONObject();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					String column = meta.getColumnLabel(i).toLowerCase();
					Object value = rs.getObject(i);
					if (value instanceof String && JSON_COLUMNS.contains(column)) {
						value = new JSONTokener((String) value).nextValue();
					} else if (value instanceof Number) {
						value = ((Number) value).longValue();
					}
					row.put(column, value == null ? JSONObject.NULL : value);
				}
				rows.put(row);
			}
		}
		return rows;
	}

	/** A new in-memory database with the FQL tables as uid sees them. */
	private static Connection open(FacebookServer server, String uid) throws SQLException, JSONException {
		Connection db = new org.h2.Driver().connect("jdbc:h2:mem:;NON_KEYWORDS=USER,VALUE", new Properties());
		Map<String, List<JSONObject>> rows = rows(server, uid);
		for (String table : TABLES) {
			String[] columns = table.split(" ");
			StringBuilder create = new StringBuilder("CREATE TABLE " + columns[0] + " (");
			StringBuilder insert = new StringBuilder("INSERT INTO " + columns[0] + " VALUES (");
			for (int i = 1; i < columns.length; i++) {
				String name = columns[i].replaceAll(":.$", "");
				create.append(i > 1 ? ", " : "").append(name.contains(".") ? "\"" + name + "\"" : name)
						.append(columns[i].endsWith(":n") ? " BIGINT" : " VARCHAR");
				insert.append(i > 1 ? ", ?" : "?");
			}
			try (Statement s = db.createStatement()) {
				s.execute(create + ")");
			}
			try (PreparedStatement s = db.prepareStatement(insert + ")")) {
				for (JSONObject row : rows.get(columns[0])) {
					for (int i = 1; i < columns.length; i++) {
						String[] name = columns[i].replaceAll(":.$", "").split("\\.");
						Object value = row.opt(name[0]);
						if (name.length > 1) {
							value = value instanceof JSONObject ? ((JSONObject) value).opt(name[1]) : null;
						}
						if (value == null || value == JSONObject.NULL) {
							s.setObject(i, null);
						} else if (columns[i].endsWith(":n")) {
							s.setLong(i, Long.parseLong(value.toString()));
						} else {
							s.setString(i, value.toString());
						}
					}
					s.execute();
				}
			}
		}
		return db;
	}

	/** The rows of each FQL table, made from the server's objects and edges as uid sees them. */
	private static Map<String, List<JSONObject>> rows(FacebookServer server, String uid) throws JSONException {
		Map<String, List<JSONObject>> rows = new HashMap<String, List<JSONObject>>();
		for (String table : TABLES) {
			rows.put(table.substring(0, table.indexOf(' ')), new ArrayList<JSONObject>());
		}
		Map<String, String> wallOf = new HashMap<String, String>();
		for (Map.Entry<String, Map<String, List<Object>>> e : server.edges.entrySet()) {
			for (Object post : e.getValue().getOrDefault("feed", new ArrayList<Object>())) {
				wallOf.putIfAbsent((String) post, e.getKey());
			}
		}
		JSONArray filters = server.streamFilters.getOrDefault(uid, new JSONArray());
		for (int i = 0; i < filters.length(); i++) {
			rows.get("stream_filter").add(new JSONObject(filters.getJSONObject(i).toString()).put("uid", uid)
					.put("rank", i));
		}
		for (Map.Entry<String, JSONObject> e : server.objects.entrySet()) {
			String id = e.getKey();
			JSONObject o = e.getValue();
			String type = server.types.get(id);
			String from = o.has("from") ? o.getJSONObject("from").getString("id") : null;
			List<Object> comments = server.edgeOrEmpty(id, "comments");
			List<Object> likes = server.edgeOrEmpty(id, "likes");
			// can_comment and can_like are always true here, whoever the caller is and whatever
			// the object, whereas real FQL sets them by whether the viewer may comment on or like
			// that object.
			JSONObject commentInfo = new JSONObject().put("comment_count", comments.size()).put("can_comment", true);
			JSONObject likeInfo = new JSONObject().put("like_count", likes.size()).put("user_likes", likes.contains(uid))
					.put("can_like", true);
			if (Fql.contains("user page group event place", type)) {
				rows.get("profile").add(new JSONObject().put("id", id).put("name", o.opt("name")).put("type", type)
						.put("pic_square", server.pictureUrl(id)));
			}
			for (Object comment : comments) {
				JSONObject c = server.objects.get(comment);
				rows.get("comment").add(new JSONObject().put("id", comment).put(type.equals("post") ? "post_id"
						: "object_id", id).put("fromid", c.getJSONObject("from").get("id")).put("text", c.opt("message"))
						.put("time", c.opt("created_time")).put("likes", server.edgeOrEmpty((String) comment, "likes").size()));
			}
			switch (type) {
				case "user": {
					JSONObject cover = o.optJSONObject("cover");
					if (cover != null) {
						cover = new JSONObject(cover.toString()).put("source", server.pictureUrl(cover.getString("cover_id")));
					}
					rows.get("user").add(new JSONObject(o.toString()).put("uid", id).put("pic_square", server.pictureUrl(id))
							.put("pic_cover", cover));
					for (Object friend : server.edgeOrEmpty(id, "friends")) {
						rows.get("friend").add(new JSONObject().put("uid1", id).put("uid2", friend));
					}
					for (Object page : server.edgeOrEmpty(id, "likes")) {
						rows.get("page_fan").add(new JSONObject().put("uid", id).put("page_id", page));
					}
					break;
				}
				case "post": {
					JSONObject app = o.optJSONObject("application");
					JSONObject to = o.optJSONObject("to");
					JSONObject place = o.optJSONObject("place");
					JSONArray tagged = new JSONArray();
					JSONArray withTags = o.has("with_tags") ? o.getJSONObject("with_tags").getJSONArray("data") : null;
					for (int i = 0; withTags != null && i < withTags.length(); i++) {
						tagged.put(withTags.getJSONObject(i).get("id"));
					}
					JSONObject attachment = new JSONObject();
					if (o.has("link") || o.has("picture") || o.has("object_id")) {
						JSONObject media = new JSONObject().put("type", o.optString("type")).put("href", o.opt("link"))
								.put("src", o.has("object_id") ? server.pictureUrl(o.getString("object_id")) : o.opt("picture"));
						if (o.has("object_id")) {
							media.put("photo", new JSONObject().put("fbid", o.get("object_id")));
						}
						attachment.put("name", o.opt("name")).put("href", o.opt("link")).put("caption", o.opt("caption"))
								.put("description", o.opt("description")).put("media", new JSONArray().put(media));
					}
					rows.get("stream").add(new JSONObject().put("post_id", id).put("actor_id", from)
							.put("target_id", to != null ? to.getJSONArray("data").getJSONObject(0).get("id") : null)
							.put("message", o.opt("message")).put("description", o.opt("story"))
							.put("app_id", app != null ? app.get("id") : null).put("attribution", app != null ? app.get("name") : null)
							.put("attachment", attachment).put("comment_info", commentInfo).put("like_info", likeInfo)
							.put("tagged_ids", tagged).put("place", place != null ? place.get("id") : null)
							.put("created_time", o.opt("created_time"))
							.put("updated_time", o.has("updated_time") ? o.get("updated_time") : o.opt("created_time"))
							.put("source_id", wallOf.containsKey(id) ? wallOf.get(id) : from));
					for (int i = 0; i < filters.length(); i++) {
						JSONObject f = filters.getJSONObject(i);
						String value = f.optString("value");
						if (f.getString("type").equals("newsfeed")
								|| f.getString("type").equals("friendlist") && server.edgeOrEmpty(value, "members").contains(from)
								|| f.getString("type").equals("application") && app != null && value.equals(app.optString("id"))) {
							rows.get("stream_key").add(new JSONObject().put("filter_key", f.get("filter_key")).put("post_id", id));
						}
					}
					if ("status".equals(o.optString("type")) && to == null) {
						rows.get("status").add(new JSONObject().put("status_id", id).put("uid", from)
								.put("message", o.opt("message")).put("time", o.opt("created_time")));
					}
					break;
				}
				case "photo": {
					JSONObject album = o.optJSONObject("album");
					String src = server.pictureUrl(id);
					// images always holds one entry of a fixed 720 by 720, whatever the picture's
					// real size. Real FQL lists several renditions of the photo, each with its
					// actual width and height.
					rows.get("photo").add(new JSONObject().put("pid", id).put("object_id", id).put("owner", from)
							.put("aid", album != null ? album.get("id") : null).put("album_object_id", album != null ? album.get("id") : null)
							.put("created", o.opt("created_time")).put("caption", o.opt("name")).put("src", src)
							.put("src_small", src + "?type=thumbnail").put("src_big", src + "?type=normal")
							.put("images", new JSONArray().put(new JSONObject().put("source", src + "?width=720").put("width", 720)
									.put("height", 720))).put("like_info", likeInfo).put("comment_info", commentInfo));
					for (Object tag : server.edgeOrEmpty(id, "tags")) {
						rows.get("photo_tag").add(new JSONObject().put("object_id", id).put("subject", ((JSONObject) tag).get("id")));
					}
					break;
				}
				case "album":
					rows.get("album").add(new JSONObject().put("aid", id).put("object_id", id).put("owner", from)
							.put("name", o.opt("name")).put("description", o.opt("description")).put("created", o.opt("created_time"))
							.put("modified_major", o.opt("updated_time")).put("size", server.edgeOrEmpty(id, "photos").size()));
					break;
				case "thread": {
					JSONArray recipients = o.getJSONArray("recipients");
					if (!recipients.toString().contains("\"" + uid + "\"")) {
						break;
					}
					List<Object> messages = server.edgeOrEmpty(id, "messages");
					JSONObject last = messages.isEmpty() ? new JSONObject() : server.objects.get(messages.get(messages.size() - 1));
					rows.get("thread").add(new JSONObject(o.toString()).put("thread_id", id).put("viewer_id", uid)
							.put("message_count", messages.size()).put("snippet", last.opt("message"))
							.put("snippet_author", last.has("from") ? last.getJSONObject("from").get("id") : null)
							.put("updated_time", last.opt("created_time")));
					for (Object message : messages) {
						JSONObject m = server.objects.get(message);
						rows.get("message").add(new JSONObject().put("message_id", message).put("thread_id", id)
								.put("author_id", m.getJSONObject("from").get("id")).put("body", m.opt("message"))
								.put("created_time", m.opt("created_time"))
								.put("attachment", m.has("attachment") ? m.get("attachment") : new JSONObject()));
					}
					break;
				}
				default:
			}
		}
		// the newest thread first
		rows.get("thread").sort((a, b) -> Long.compare(b.optLong("updated_time"), a.optLong("updated_time")));
		return rows;
	}

	private static boolean contains(String words, String word) {
		return (" " + words + " ").contains(" " + word + " ");
	}
}
