/* Stand-in for the Facebook Android SDK's Util: parses an API answer, turning an error answer into a FacebookError. */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	private Util() {
	}

	/** The answer as an object; a Graph error ({"error":{…}}) or REST error ({"error_code":…}) throws FacebookError. */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		if ("false".equals(response)) {
			throw new FacebookError("request failed");
		}
		if ("true".equals(response)) {
			response = "{\"value\":true}";
		}
		JSONObject json = new JSONObject(response);
		JSONObject error = json.optJSONObject("error");
		if (error != null) {
			throw new FacebookError(error.optString("message"), error.optString("type"), error.optInt("code"));
		}
		if (json.has("error_code")) {
			throw new FacebookError(json.optString("error_msg"), null, json.optInt("error_code"));
		}
		// A bare error_msg or error_reason answer is returned here, whereas the SDK throws.
		return json;
	}

	/** parseJson under the fork's obfuscated name. */
	public static JSONObject b(String response) throws JSONException, FacebookError {
		return parseJson(response);
	}
}
