/*
 * Stand-in for Facebook's servers (Graph API, REST API, FQL and the login dialog), for runs and tests: a small HTTP
 * server on a free loopback port, holding objects and edges in memory, loaded from facebook-data.json beside it.
 * Point the client at it with System.setProperty(Facebook.URL_PROPERTY, server.getUrl()).
 */
package com.facebook.android.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public final class FacebookServer {

	/** The bundled data, a classpath resource. */
	public static final String DATA = "com/facebook/android/server/facebook-data.json";
	static final long TOKEN_LIFETIME = 5183999;
	private static final List<String> RSVP = Arrays.asList("attending", "maybe", "declined", "noreply");

	final Map<String, JSONObject> objects = new LinkedHashMap<String, JSONObject>();
	final Map<String, String> types = new HashMap<String, String>();
	final Map<String, Map<String, List<Object>>> edges = new HashMap<String, Map<String, List<Object>>>();
	final Map<String, JSONArray> streamFilters = new HashMap<String, JSONArray>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	/** The app (client_id of the sign-in) that each token was given to; its posts are attributed to it. */
	private final Map<String, String> apps = new HashMap<String, String>();
	private final Map<String, Part> files = new HashMap<String, Part>();
	private final List<String> requests = new ArrayList<String>();
	private final HttpServer http;
	private final String url;
	private long nextId = 900000;

	private FacebookServer(JSONObject data, int port) throws IOException, JSONException {
		load(data);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
		// The server speaks plain HTTP on the loopback address, unlike the Graph API, which is
		// served over HTTPS.
		url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** Starts a server with the bundled data on a free loopback port. */
	public static FacebookServer start() throws IOException {
		return start(0);
	}

	public static FacebookServer start(int port) throws IOException {
		try (InputStream in = FacebookServer.class.getClassLoader().getResourceAsStream(DATA)) {
			return new FacebookServer(new JSONObject(new String(in.readAllBytes(), "UTF-8")), port);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** Runs a server until the process ends: [port], 0 or none for a free one. Prints its URL. */
	public static void main(String[] args) throws IOException {
		FacebookServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(server.getUrl());
	}

	/** The base URL for the setting fplus.facebook.url, ending in '/'. */
	public String getUrl() {
		return url;
	}

	public void stop() {
		http.stop(0);
	}

	// ---- Data, for tests ----

	/** Signs a user in by user name, as the login dialog does: a new token, or null for an unknown name. */
	public synchronized String login(String username) {
		return login(username, null);
	}

	/** Signs a user in to the app of the id (the dialog's client_id), as the login dialog does. */
	public synchronized String login(String username, String appId) {
		// A user is signed in by user name alone, with no password or consent step, unlike
		// Facebook's login dialog.
		for (Map.Entry<String, JSONObject> e : objects.entrySet()) {
			if ("user".equals(types.get(e.getKey())) && username.equals(e.getValue().optString("username"))) {
				return token(e.getKey(), appId);
			}
		}
		return null;
	}

	/** Ends a token's session: later calls with it answer error 190. */
	public synchronized void expire(String token) {
		tokens.remove(token);
	}

	/** The object as stored (changes to it change the data), or null. */
	public synchronized JSONObject get(String id) {
		return objects.get(id);
	}

	/** The entries of an edge as stored (ids, or inline objects such as tags); changes to it change the data. */
	public synchronized List<Object> edge(String id, String edge) {
		return edges(id).computeIfAbsent(edge, k -> new ArrayList<Object>());
	}

	/** Adds an object of the given metadata type to a parent's edge, as a POST does; returns its id. */
	public synchronized String add(String parentId, String edge, String type, JSONObject object) {
		return create(parentId, edge, type, object);
	}

	/** Removes an object and every edge entry naming it. */
	public synchronized boolean remove(String id) {
		if (objects.remove(id) == null) {
			return false;
		}
		types.remove(id);
		edges.remove(id);
		for (Map<String, List<Object>> map : edges.values()) {
			for (List<Object> list : map.values()) {
				list.remove(id);
			}
		}
		return true;
	}

	/** The requests served so far, each as "METHOD /path {params}" (without access_token and format). */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	// ---- Loading ----

	private void load(JSONObject data) throws JSONException {
		long now = System.currentTimeMillis() / 1000;
		JSONObject byType = data.getJSONObject("objects");
		for (Iterator<String> t = byType.keys(); t.hasNext();) {
			String type = t.next();
			JSONArray list = byType.getJSONArray(type);
			for (int i = 0; i < list.length(); i++) {
				JSONObject o = list.getJSONObject(i);
				JSONObject edgeData = (JSONObject) o.remove("edges");
				String id = o.getString("id");
				relativeTimes(o, now);
				objects.put(id, o);
				types.put(id, type);
				if (edgeData != null) {
					for (Iterator<String> e = edgeData.keys(); e.hasNext();) {
						String name = e.next();
						JSONArray entries = edgeData.getJSONArray(name);
						List<Object> edge = edge(id, name);
						for (int j = 0; j < entries.length(); j++) {
							Object entry = entries.get(j);
							if (entry instanceof JSONObject) {
								relativeTimes((JSONObject) entry, now);
							}
							edge.add(entry);
						}
					}
				}
			}
		}
		JSONObject filters = data.getJSONObject("stream_filters");
		for (Iterator<String> u = filters.keys(); u.hasNext();) {
			String uid = u.next();
			streamFilters.put(uid, filters.getJSONArray(uid));
		}
		for (String id : objects.keySet()) {
			if (types.get(id).equals("user") && !streamFilters.containsKey(id)) {
				// every user has Facebook's News Feed filter
				streamFilters.put(id, new JSONArray().put(new JSONObject().put("filter_key", "nf").put("name", "News Feed")
						.put("type", "newsfeed")));
			}
		}
	}

	/** Times in the data under a billion seconds count from now, so that the data stays recent. */
	private static void relativeTimes(JSONObject o, long now) throws JSONException {
		for (Iterator<String> k = o.keys(); k.hasNext();) {
			String key = k.next();
			Object value = o.get(key);
			if ((key.endsWith("time") || key.equals("created") || key.equals("modified_major"))
					&& value instanceof Number && Math.abs(((Number) value).longValue()) < 1000000000L) {
				o.put(key, now + ((Number) value).longValue());
			}
		}
	}

	Map<String, List<Object>> edges(String id) {
		return edges.computeIfAbsent(id, k -> new LinkedHashMap<String, List<Object>>());
	}

	List<Object> edgeOrEmpty(String id, String edge) {
		Map<String, List<Object>> map = edges.get(id);
		List<Object> list = map != null ? map.get(edge) : null;
		return list != null ? list : new ArrayList<Object>();
	}

	private String token(String id, String appId) {
		String token = "T" + Long.toHexString(Double.doubleToLongBits(Math.random())) + id;
		// Tokens here never expire by time: a token stays valid until expire or auth.expireSession
		// removes it, whatever expires value was reported for it, unlike Facebook's tokens, which
		// stop working after their lifetime.
		tokens.put(token, id);
		if (appId != null) {
			apps.put(token, appId);
		}
		return token;
	}

	String pictureUrl(String id) {
		return url + id + "/picture";
	}

	// ---- HTTP ----

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String type = "application/json; charset=UTF-8";
		byte[] body;
		try {
			Map<String, Object> params = params(exchange);
			String path = exchange.getRequestURI().getPath().substring(1);
			String method = exchange.getRequestMethod();
			if ("delete".equalsIgnoreCase(String.valueOf(params.get("method"))) || "DELETE".equals(method)) {
				method = "DELETE";
			}
			Object answer;
			synchronized (this) {
				Map<String, Object> logged = new LinkedHashMap<String, Object>(params);
				logged.remove("access_token");
				logged.remove("format");
				requests.add(method + " /" + path + " " + logged);
				answer = route(exchange, method, path, params);
			}
			if (answer instanceof Answer) {
				Answer a = (Answer) answer;
				status = a.status;
				type = a.type;
				body = a.body;
				if (a.location != null) {
					exchange.getResponseHeaders().set("Location", a.location);
				}
			} else {
				body = String.valueOf(answer).getBytes("UTF-8");
			}
		} catch (Exception e) {
			// Any exception becomes status 500 with the exception's text as the body, not the JSON
			// error object that the Graph API's errors carry.
			status = 500;
			body = String.valueOf(e).getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private Object route(HttpExchange exchange, String method, String path, Map<String, Object> params)
			throws Exception {
		String[] segments = path.split("/", 2);
		if (path.equals("dialog/oauth")) {
			return signIn(params);
		}
		if (segments.length == 2 && (segments[1].equals("picture") || segments[1].equals("source"))) {
			return picture(segments[0], params);
		}
		if (path.equals("oauth/access_token")) {
			// Only fb_exchange_token is read here, unlike Facebook's token exchange, which also
			// requires the app's client_id, client_secret and grant_type=fb_exchange_token.
			String uid = tokens.get(String.valueOf(params.get("fb_exchange_token")));
			return uid == null ? graphError(190, "OAuthException", "Invalid OAuth access token.")
					: "access_token=" + token(uid, apps.get(String.valueOf(params.get("fb_exchange_token")))) + "&expires="
							+ TOKEN_LIFETIME;
		}
		String token = String.valueOf(params.get("access_token"));
		String uid = tokens.get(token);
		if (path.equals("restserver.php")) {
			return uid == null ? restError(190, "Invalid OAuth 2.0 Access Token") : rest(uid, token, params);
		}
		if (uid == null) {
			return graphError(190, "OAuthException", "Error validating access token: the session is invalid.");
		}
		Set<String> fields = params.containsKey("fields")
				? new LinkedHashSet<String>(Arrays.asList(String.valueOf(params.get("fields")).split(","))) : null;
		if (path.isEmpty() && params.containsKey("ids")) {
			JSONObject all = new JSONObject();
			for (String id : String.valueOf(params.get("ids")).split(",")) {
				if (objects.containsKey(id)) {
					all.put(id, render(id, uid, fields, true));
				}
			}
			return all;
		}
		if (path.equals("fql")) {
			return fql(uid, String.valueOf(params.get("q")));
		}
		if (path.equals("search")) {
			return search(uid, params, fields);
		}
		String id = segments[0].equals("me") ? uid : segments[0];
		String edge = segments.length > 1 ? segments[1] : null;
		if (!objects.containsKey(id)) {
			return graphError(100, "GraphMethodException", "Unsupported " + method.toLowerCase() + " request.");
		}
		if (method.equals("GET")) {
			if (edge == null) {
				JSONObject o = render(id, uid, fields, true);
				if (params.containsKey("metadata")) {
					o.put("metadata", new JSONObject().put("type", types.get(id)));
				}
				return o;
			}
			return page(entries(id, edge, uid), uid, fields, params, edge.equals("accounts"));
		}
		if (method.equals("DELETE")) {
			if ("likes".equals(edge)) {
				return edgeOrEmpty(id, edge).remove(uid);
			}
			// Any valid token may delete any object here, unlike the Graph API, which lets a token
			// delete only objects that its user or app may manage.
			return edge == null && remove(id) ? "true" : graphError(100, "GraphMethodException", "Cannot delete.");
		}
		if (edge == null) {
			return graphError(100, "GraphMethodException", "Unsupported post request.");
		}
		return post(id, edge, uid, params);
	}

	// ---- Graph ----

	/** An object as the Graph API shows it: its fields, URLs of its pictures, and its comments and likes. */
	JSONObject render(String id, String uid, Set<String> fields, boolean embed) throws JSONException {
		JSONObject o = new JSONObject(objects.get(id).toString());
		String type = types.get(id);
		if (type.equals("photo") || type.equals("video")) {
			o.put("picture", pictureUrl(id));
			o.put("source", url + id + "/source");
			if (type.equals("photo")) {
				// Every photo reports one 720 by 720 image, whatever was uploaded, unlike the
				// Graph API, whose images list the photo's real sizes.
				o.put("images", new JSONArray().put(new JSONObject().put("source", url + id + "/source")
						.put("width", 720).put("height", 720)));
			}
		} else if (type.equals("album")) {
			o.put("count", edgeOrEmpty(id, "photos").size());
		} else if (type.equals("event")) {
			for (String rsvp : RSVP) {
				if (edgeOrEmpty(id, rsvp).contains(uid)) {
					o.put("rsvp_status", rsvp.equals("noreply") ? "not_replied" : rsvp.equals("maybe") ? "unsure" : rsvp);
				}
			}
		}
		Map<String, List<Object>> own = edges.get(id);
		if (embed && own != null) {
			for (String name : own.keySet()) {
				if (fields != null ? fields.contains(name) : name.equals("comments") || name.equals("likes")) {
					List<Object> list = own.get(name);
					o.put(name, items(list, uid, null).put("count", list.size()));
				}
			}
		}
		if (fields != null) {
			for (Iterator<String> k = o.keys(); k.hasNext();) {
				String key = k.next();
				if (!fields.contains(key) && !key.equals("id")) {
					k.remove();
				}
			}
		}
		return o;
	}

	private JSONObject items(List<Object> entries, String uid, Set<String> fields) throws JSONException {
		JSONArray data = new JSONArray();
		for (Object entry : entries) {
			if (entry instanceof JSONObject) {
				data.put(entry);
			} else if (objects.containsKey(entry)) {
				data.put(render((String) entry, uid, fields, false));
			}
		}
		return new JSONObject().put("data", data);
	}

	/** An edge's entries; a user's events are those whose invitations name the user. */
	private List<Object> entries(String id, String edge, String uid) {
		if (types.get(id).equals("user") && (edge.equals("events") || edge.equals("events/not_replied"))) {
			List<Object> events = new ArrayList<Object>();
			for (String event : objects.keySet()) {
				for (String rsvp : RSVP) {
					if (types.get(event).equals("event") && rsvp.equals("noreply") == edge.endsWith("not_replied")
							&& edgeOrEmpty(event, rsvp).contains(id)) {
						events.add(event);
					}
				}
			}
			return events;
		}
		return edgeOrEmpty(id, edge.equals("videos/uploaded") ? "videos" : edge);
	}

	/** One page of a list: limit, offset and the after/before cursors (entry ids), with paging and summary. */
	private JSONObject page(List<Object> entries, String uid, Set<String> fields, Map<String, Object> params,
			boolean pageTokens) throws JSONException {
		int from = params.containsKey("offset") ? Integer.parseInt(String.valueOf(params.get("offset"))) : 0;
		int to = entries.size();
		List<String> ids = new ArrayList<String>();
		int unread = 0;
		for (Object entry : entries) {
			ids.add(entry instanceof JSONObject ? ((JSONObject) entry).optString("id") : (String) entry);
			unread += entry instanceof JSONObject && ((JSONObject) entry).optBoolean("unread") ? 1 : 0;
		}
		if (params.containsKey("after")) {
			from = ids.indexOf(String.valueOf(params.get("after"))) + 1;
		}
		if (params.containsKey("before")) {
			to = Math.max(0, ids.indexOf(String.valueOf(params.get("before"))));
			from = 0;
		}
		if (params.containsKey("limit")) {
			long limit = Long.parseLong(String.valueOf(params.get("limit")));
			to = (int) Math.min(to, from + limit);
		}
		from = Math.min(from, to);
		JSONObject page = items(entries.subList(from, to), uid, fields);
		if (pageTokens) {
			JSONArray data = page.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject page1 = data.getJSONObject(i);
				// Each page in accounts gets a new page token with no permission check, unlike the
				// Graph API, which gives page tokens only to a user who manages the page and has
				// granted the page-management permission.
				page1.put("access_token", token(page1.getString("id"), apps.get(String.valueOf(params.get("access_token")))));
			}
		}
		if (from < to) {
			JSONObject paging = new JSONObject().put("cursors",
					new JSONObject().put("before", ids.get(from)).put("after", ids.get(to - 1)));
			if (to < entries.size()) {
				// next is a bare after=<id> query and the cursors are plain entry ids, unlike the
				// Graph API, whose cursors are opaque strings and whose next is a full URL.
				paging.put("next", "after=" + ids.get(to - 1));
			}
			page.put("paging", paging);
		}
		return page.put("summary", new JSONObject().put("total_count", entries.size()).put("unread_count", unread));
	}

	private Object post(String id, String edge, String uid, Map<String, Object> params) throws JSONException {
		if (edge.equals("likes")) {
			List<Object> likes = edge(id, edge);
			if (!likes.contains(uid)) {
				likes.add(uid);
			}
			return "true";
		}
		if (types.get(id).equals("event") && RSVP.contains(edge)) {
			for (String rsvp : RSVP) {
				edge(id, rsvp).remove(uid);
			}
			edge(id, edge).add(uid);
			return "true";
		}
		if (edge.equals("tags")) {
			String subject = String.valueOf(params.containsKey("to") ? params.get("to") : params.get("tag_uid"));
			JSONObject named = objects.get(subject);
			edge(id, edge).add(new JSONObject().put("id", subject).put("name", named != null ? named.opt("name") : null)
					.put("x", params.get("x")).put("y", params.get("y")));
			return "true";
		}
		JSONObject o = new JSONObject();
		Part file = null;
		for (Map.Entry<String, Object> p : params.entrySet()) {
			if (p.getValue() instanceof Part) {
				file = (Part) p.getValue();
			} else if (!Arrays.asList("access_token", "format", "method", "locale", "date_format").contains(p.getKey())) {
				o.put(p.getKey(), p.getValue());
			}
		}
		o.put("from", new JSONObject().put("id", uid).put("name", objects.get(uid).optString("name")));
		String type;
		switch (edge) {
			case "comments":
				type = "comment";
				break;
			case "feed":
				if (o.optString("message").isEmpty() && !o.has("link")) {
					return graphError(100, "OAuthException", "(#100) Missing message or attachment");
				}
				type = "post";
				o.put("type", o.has("link") ? "link" : "status");
				JSONObject app = objects.get(apps.get(String.valueOf(params.get("access_token"))));
				if (app != null) {
					// Facebook attributes a post to the app whose token wrote it
					o.put("application", new JSONObject().put("id", app.get("id")).put("name", app.get("name")));
				}
				JSONObject place = objects.get(o.optString("place"));
				if (place != null) {
					// a post at a place is a check-in there
					o.put("place", new JSONObject().put("id", place.get("id")).put("name", place.get("name"))
							.put("location", place.get("location")));
				}
				if (!id.equals(uid)) {
					o.put("to", new JSONObject().put("data", new JSONArray().put(
							new JSONObject().put("id", id).put("name", objects.get(id).optString("name")))));
				}
				break;
			case "albums":
				type = "album";
				break;
			case "photos":
				type = "photo";
				o.put("name", o.remove("message"));
				if (types.get(id).equals("album")) {
					o.put("album", new JSONObject().put("id", id).put("name", objects.get(id).opt("name")));
				}
				break;
			case "videos":
				type = "video";
				o.put("name", o.remove("title"));
				break;
			default:
				// Only the edges handled above accept a POST here; any other edge gets this error,
				// even where the Graph API would accept the POST.
				return graphError(100, "GraphMethodException", "Unsupported post request.");
		}
		String newId = create(id, edge, type, o);
		if (file != null) {
			files.put(newId, file);
		}
		return new JSONObject().put("id", newId);
	}

	private String create(String parentId, String edge, String type, JSONObject o) {
		try {
			long now = System.currentTimeMillis() / 1000;
			String id = type.equals("post") || type.equals("comment") ? parentId + "_" + nextId++ : "" + nextId++;
			o.put("id", id);
			if (!o.has("created_time")) {
				o.put("created_time", now);
			}
			o.put("updated_time", now);
			objects.put(id, o);
			types.put(id, type);
			if (!type.equals("comment") && !type.equals("album")) {
				edge(id, "comments");
				edge(id, "likes");
			}
			List<Object> list = edge(parentId, edge);
			if (type.equals("comment") || type.equals("message")) {
				list.add(id);
			} else {
				list.add(0, id);
			}
			return id;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private JSONObject search(String uid, Map<String, Object> params, Set<String> fields) throws JSONException {
		String type = String.valueOf(params.get("type"));
		String q = params.containsKey("q") ? String.valueOf(params.get("q")).toLowerCase() : null;
		double[] center = null;
		if (params.containsKey("center")) {
			String[] c = String.valueOf(params.get("center")).split(",");
			center = new double[] { Double.parseDouble(c[0]), Double.parseDouble(c[1]) };
		}
		List<Object> found = new ArrayList<Object>();
		List<Object> friends = edgeOrEmpty(uid, "friends");
		for (Map.Entry<String, JSONObject> e : objects.entrySet()) {
			JSONObject o = e.getValue();
			boolean checkinPost = type.equals("checkin") && "post".equals(types.get(e.getKey()))
					&& o.optJSONObject("place") != null;
			if (!type.equals(types.get(e.getKey())) && !checkinPost
					|| q != null && !o.optString("name", o.optString("message")).toLowerCase().contains(q)) {
				continue;
			}
			if (type.equals("checkin")) {
				String from = o.getJSONObject("from").getString("id");
				if (!from.equals(uid) && !friends.contains(from)) {
					continue;
				}
			}
			JSONObject location = o.optJSONObject("location");
			if (center != null && (location == null || distance(center, location) > Double.parseDouble(
					String.valueOf(params.containsKey("distance") ? params.get("distance") : "1000")))) {
				continue;
			}
			found.add(e.getKey());
		}
		if (type.equals("checkin")) {
			// newest first
			found.sort((x, y) -> Long.compare(objects.get(y).optLong("created_time"), objects.get(x).optLong("created_time")));
		}
		if (center != null) {
			// nearest first
			final double[] c = center;
			found.sort((x, y) -> Double.compare(distanceTo(c, (String) x), distanceTo(c, (String) y)));
		}
		return page(found, uid, fields, params, false);
	}

	private double distanceTo(double[] center, String id) {
		try {
			return distance(center, objects.get(id).getJSONObject("location"));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Metres between a centre and a location, on a sphere. */
	private static double distance(double[] center, JSONObject location) throws JSONException {
		double lat1 = Math.toRadians(center[0]), lat2 = Math.toRadians(location.getDouble("latitude"));
		double dLng = Math.toRadians(location.getDouble("longitude") - center[1]);
		double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(a));
	}

	private Object fql(String uid, String q) throws JSONException {
		try {
			if (q.trim().startsWith("{")) {
				return new JSONObject().put("data", Fql.multiQuery(this, uid, new JSONObject(q)));
			}
			return new JSONObject().put("data", Fql.query(this, uid, q));
		} catch (java.sql.SQLException e) {
			return graphError(601, "OAuthException", "(#601) Parser error: " + e.getMessage());
		}
	}

	/** The login dialog: redirects with a token for the user name it is given, or with an error. */
	private Answer signIn(Map<String, Object> params) throws IOException {
		String redirect = String.valueOf(params.get("redirect_uri"));
		String token = login(String.valueOf(params.get("user")), (String) params.get("client_id"));
		Answer a = new Answer(302, "text/plain", new byte[0]);
		// The dialog redirects at once to any redirect_uri it is given, unlike Facebook's, which
		// shows a login page and accepts only a redirect URI that the app has registered.
		a.location = token != null ? redirect + "#access_token=" + token + "&expires_in=" + TOKEN_LIFETIME
				: redirect + "?error=access_denied&error_description=" + URLEncoder.encode("Unknown user", "UTF-8");
		return a;
	}

	/** An uploaded picture or video's bytes, or a plain square image of the size asked for. */
	private Answer picture(String id, Map<String, Object> params) throws IOException {
		Part file = files.get(id);
		if (file != null) {
			// Uploaded bytes and generated images come back directly with status 200, unlike the
			// Graph API, whose picture edge by default answers with a redirect to the image.
			return new Answer(200, file.type, file.data);
		}
		String type = String.valueOf(params.get("type"));
		// The image is always a square of one colour, and a height parameter is ignored, unlike
		// the Graph API, where the normal and large types keep the picture's aspect ratio and
		// height is honoured.
		int size = type.equals("large") ? 200 : type.equals("normal") ? 100 : type.equals("album") ? 130 : 50;
		if (params.containsKey("width")) {
			size = Integer.parseInt(String.valueOf(params.get("width")));
		}
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(Color.getHSBColor((float) (id.hashCode() * 0.618034 % 1), 0.6f, 0.85f)); // neighbours' ids, hues far apart
		g.fillRect(0, 0, size, size);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return new Answer(200, "image/png", out.toByteArray());
	}

	static Answer graphError(int code, String type, String message) throws JSONException {
		JSONObject error = new JSONObject().put("message", message).put("type", type).put("code", code);
		return new Answer(400, "application/json; charset=UTF-8", bytes(new JSONObject().put("error", error)));
	}

	// ---- REST ----

	private Object rest(String uid, String token, Map<String, Object> params) throws JSONException {
		String method = String.valueOf(params.get("method"));
		switch (method) {
			case "auth.expireSession":
				expire(token);
				return "true";
			case "notifications.getList": {
				boolean all = Arrays.asList("1", "true").contains(String.valueOf(params.get("include_read")));
				JSONArray list = new JSONArray();
				for (Object id : edgeOrEmpty(uid, "notifications")) {
					JSONObject n = render((String) id, uid, null, false);
					if (all || n.optInt("is_unread") != 0) {
						list.put(n.put("notification_id", id));
					}
				}
				return new JSONObject().put("notifications", list).put("apps", new JSONArray());
			}
			case "notifications.markRead":
				for (String id : String.valueOf(params.get("notification_ids")).split(",")) {
					if (objects.containsKey(id)) {
						objects.get(id).put("is_unread", 0);
					}
				}
				return "true";
			case "friends.getMutualFriends": {
				String source = params.containsKey("source_uid") ? String.valueOf(params.get("source_uid")) : uid;
				List<Object> theirs = edgeOrEmpty(String.valueOf(params.get("target_uid")), "friends");
				JSONArray mutual = new JSONArray();
				for (Object friend : edgeOrEmpty(source, "friends")) {
					if (theirs.contains(friend)) {
						mutual.put(friend);
					}
				}
				return mutual;
			}
			case "fql.query":
				try {
					return Fql.query(this, uid, String.valueOf(params.get("query")));
				} catch (java.sql.SQLException e) {
					return restError(601, "Parser error: " + e.getMessage());
				}
			default:
				return restError(3, "Unknown method");
		}
	}

	private static JSONObject restError(int code, String message) throws JSONException {
		return new JSONObject().put("error_code", code).put("error_msg", message);
	}

	// ---- Requests ----

	/** Query-string, urlencoded and multipart/form-data parameters; a file part is a Part. */
	private static Map<String, Object> params(HttpExchange exchange) throws IOException {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		decode(exchange.getRequestURI().getRawQuery(), params);
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes("ISO-8859-1");
			int start = indexOf(body, boundary, 0);
			while (start >= 0) {
				int headersEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
				int next = indexOf(body, boundary, start + boundary.length);
				if (headersEnd < 0 || next < 0) {
					break;
				}
				String headers = new String(body, start, headersEnd - start, "UTF-8");
				byte[] data = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
				String name = headers.replaceAll("(?s).*?; name=\"([^\"]*)\".*", "$1");
				if (headers.contains("filename=")) {
					String partType = headers.replaceAll("(?s).*Content-Type: *([^\r\n]*).*", "$1");
					params.put(name, new Part(headers.contains("Content-Type") ? partType : "application/octet-stream",
							data));
				} else {
					params.put(name, new String(data, "UTF-8"));
				}
				start = next;
			}
		} else {
			decode(new String(body, "UTF-8"), params);
		}
		return params;
	}

	private static void decode(String query, Map<String, Object> params) throws IOException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] bytes(Object json) {
		return json.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	/** An uploaded file. */
	static final class Part {
		final String type;
		final byte[] data;

		Part(String type, byte[] data) {
			this.type = type;
			this.data = data;
		}

		@Override
		public String toString() {
			return "<" + data.length + " bytes " + type + ">";
		}
	}

	/** An answer other than a 200 JSON or text body. */
	static final class Answer {
		final int status;
		final String type;
		final byte[] body;
		String location;

		Answer(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}
}
