// Stand-in for the OMS message server: answers select.json with the events added here for the app and platform asked for.
package com.cysario.server;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;

import fplus.stub.StandInServer;

public final class OmsServer extends StandInServer {

	private final List<JSONObject> events = new ArrayList<JSONObject>();

	public OmsServer() throws IOException {
		super(0);
	}

	/** Adds an Android event for the app, running from yesterday for a week, with its one message. */
	public void addEvent(String id, String app, String source, String text, String url, boolean override) throws JSONException {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		long now = System.currentTimeMillis();
		JSONObject message = new JSONObject().put("id", "message-" + id).put("name", id).put("source", source)
				.put("text", text).put("url", url).put("override", override);
		events.add(new JSONObject().put("id", id).put("name", id).put("app", app).put("plat", "android")
				.put("includePro", true).put("startDate", day.format(new Date(now - 86400000L)))
				.put("endDate", day.format(new Date(now + 7 * 86400000L))).put("messages", new JSONArray().put(message)));
	}

	@Override
	protected void respond(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
		if (!path.endsWith("/select.json")) {
			send(exchange, 404, null);
			return;
		}
		JSONArray selected = new JSONArray();
		for (JSONObject event : events) {
			if (event.optString("app").equals(query.get("app")) && event.optString("plat").equals(query.get("plat"))) {
				selected.put(event);
			}
		}
		send(exchange, 200, "{\"events\":" + selected + "}");
	}
}
