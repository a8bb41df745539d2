/*
 * Lazily creates one shared instance holding one Volley request queue on the SDK's application
 * context, so enable must have set that context before the first getInstance. It builds server
 * URLs from a base that a system property can override, and posts user-flow events as JSON.
 */
package com.valdedex.effects_sdk;

import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The effects server: its base URL comes from the setting fplus.effects.url, requests go through one
 * Volley queue.
 */
class R1Net {
	private static final String DEFAULT_URL = "http://localhost:8090/";

	private static R1Net sInstance;

	private final RequestQueue mQueue;

	private R1Net() {
		mQueue = Volley.newRequestQueue(R1PhotoEffectsSDK.getManager().ApplicationContext);
	}

	public static synchronized R1Net getInstance() {
		if (sInstance == null) {
			sInstance = new R1Net();
		}
		return sInstance;
	}

	public RequestQueue getQueue() {
		return mQueue;
	}

	public String getUrl(String path) {
		// The property is read on every call, so a change applies to the next URL; the path is
		// appended as is, so the base needs a trailing slash, as the default has.
		return System.getProperty("fplus.effects.url", DEFAULT_URL) + path;
	}

	public String getUrl(String path, Map<String, String> params) {
		// Uri.Builder encodes each query value; params must not be null.
		Uri.Builder builder = Uri.parse(getUrl(path)).buildUpon();
		for (Map.Entry<String, String> param : params.entrySet()) {
			builder.appendQueryParameter(param.getKey(), param.getValue());
		}
		return builder.toString();
	}

	/** Reports a step of the user's flow to the server. */
	public void logevent(String event, Map<String, String> params) {
		Map<String, String> body = new HashMap<String, String>();
		if (params != null) {
			body.putAll(params);
		}
		// event and token go in after the caller's params, so they replace any params with the
		// same keys; method 1 is POST in Volley.
		body.put("event", event);
		body.put("token", R1PhotoEffectsSDK.getManager().getAppToken());
		mQueue.add(new JsonObjectRequest(1, getUrl("events"), new JSONObject(body), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
			}
		}, null));
	}
}
