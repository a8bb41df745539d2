/*
 * Turns a JSON response string into id and name pairs. Util.parseJson parses the string, and each
 * element of its "data" array is read by parse.
 */
package uk.co.senab.blueNotify.model;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResult implements IGraphObject {

	private static final long serialVersionUID = -5744228393376420854L;

	private String name, id;

	public SearchResult(String id, String name) {
		this.name = name;
		this.id = id;
	}

	@Override
	public final String getName() {
		return name;
	}

	@Override
	public final String getId() {
		return id;
	}

	/**
	 * A FacebookError from Util.parseJson propagates to the caller. An empty "data" array returns
	 * null, and a missing "data" key leaves the already created empty list.
	 */
	public static ArrayList<SearchResult> parseList(String response) throws FacebookError {
		ArrayList<SearchResult> result = new ArrayList<SearchResult>();

		try {
			JSONObject obj = Util.parseJson(response);
			final JSONArray array = obj.getJSONArray("data");

			if (array.length() == 0) {
				result = null; // No results, so lets return null
			} else {
				final int count = array.length();
				for (int i = 0; i < count; i++) {
					SearchResult full_user = parse(array.getJSONObject(i));
					result.add(full_user);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns null when either id or name is absent, after printing the stack trace.
	 */
	private static SearchResult parse(JSONObject obj) {
		SearchResult result = null;
		try {
			final String id = obj.getString("id");
			final String name = obj.getString("name");
			result = new SearchResult(id, name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
