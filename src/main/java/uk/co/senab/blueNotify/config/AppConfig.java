/*
 * Parses a JSON configuration string into one immutable settings object. refresh_rate,
 * show_hide_button, phones and tablets are required, and a missing one makes parse throw
 * JSONException. api, default_refresh_type and sponsorship are optional, and when absent they get
 * null, polling or a disabled sponsorship.
 */
package uk.co.senab.blueNotify.config;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppConfig {
	private final int refreshRate;

	private final boolean showHideButton;
	private final AdNetworkPair phones, tablets;
	private final Sponsorship sponsorship;
	private final String proApp, c2dmApp, defaultRefreshType;

	public AppConfig(AdNetworkPair phones, AdNetworkPair tablets,
			int refreshRate, boolean showHideButton, Sponsorship sponsorship,
			String proApp, String c2dmApp, String defaultRefreshType) {
		this.phones = phones;
		this.tablets = tablets;
		this.refreshRate = refreshRate;
		this.showHideButton = showHideButton;
		this.sponsorship = sponsorship;
		this.proApp = proApp;
		this.c2dmApp = c2dmApp;
		this.defaultRefreshType = defaultRefreshType;
	}

	public final String getProApp() {
		return proApp;
	}

	public final String getC2dmApp() {
		return c2dmApp;
	}

	public final String getDefaultRefreshType() {
		return defaultRefreshType;
	}

	public static AppConfig parse(String arg) throws JSONException {
		JSONObject json = new JSONObject(arg);

		int refreshRate = json.getInt("refresh_rate");
		boolean showButton = json.getBoolean("show_hide_button");

		JSONObject phones = json.getJSONObject("phones");
		// Network names are upper-cased with Locale.US before valueOf, so any letter case matches
		// regardless of the device locale, while an unknown name throws IllegalArgumentException.
		AdNetworkPair phonesPair = new AdNetworkPair(
				AdNetwork.valueOf(phones.getString("usa").toUpperCase(Locale.US)),
				AdNetwork.valueOf(phones.getString("row").toUpperCase(Locale.US)));

		JSONObject tablets = json.getJSONObject("tablets");
		AdNetworkPair tabletsPair = new AdNetworkPair(
				AdNetwork.valueOf(tablets.getString("usa").toUpperCase(Locale.US)),
				AdNetwork.valueOf(tablets.getString("row").toUpperCase(Locale.US)));

		String proApp = null;
		String c2dmApp = null;
		JSONObject apiObj = json.optJSONObject("api");
		if (apiObj != null) {
			// Both values stay null when the api object or the key is missing.
			proApp = apiObj.optString("pro_app", null);
			c2dmApp = apiObj.optString("c2dm_app", null);
		}

		String refreshType = json.optString("default_refresh_type", "polling");

		// Sponsorship info
		Sponsorship sponsorship;
		JSONObject sponsorObj = json.optJSONObject("sponsorship");
		if (sponsorObj != null) {
			boolean enabled = sponsorObj.optBoolean("enabled", false);
			String start = sponsorObj.optString("start", null);
			String end = sponsorObj.optString("end", null);
			String file = sponsorObj.optString("file", null);

			sponsorship = new Sponsorship(enabled, start, end, file);
		} else {
			// Without a sponsorship object, a disabled one with null start, end and file is still
			// created, so the field is never null.
			sponsorship = new Sponsorship(false, null, null, null);
		}

		return new AppConfig(phonesPair, tabletsPair, refreshRate, showButton,
				sponsorship, proApp, c2dmApp, refreshType);
	}
}
