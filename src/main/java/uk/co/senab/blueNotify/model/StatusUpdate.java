/*
 * Holds one status message with its author uid and time in public fields; parseList builds these
 * from a JSON array.
 */
package uk.co.senab.blueNotify.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatusUpdate {

	public String message;
	public long time;
	public String uid;

	public static List<StatusUpdate> parseList(JSONArray array) {
		// 200 is only the starting capacity; the list grows past it as needed.
		final List<StatusUpdate> result = new ArrayList<StatusUpdate>(200);

		// Now loop through, adding each status update
		for (int i = 0, l = array.length(); i < l; i++) {
			// Non-object elements are skipped, and items lacking uid or message are dropped; time
			// falls back to 0 when absent.
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				StatusUpdate status = new StatusUpdate();

				status.message = item.optString("message", null);
				status.uid = item.optString("uid", null);

				if (status.uid != null && status.message != null) {
					status.time = item.optLong("time", 0);
					result.add(status);
				}
			}
		}

		return result;
	}
}
