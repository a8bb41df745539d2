// Stand-in for the Seldania ad network: params files, launch beacons, conversions, the app wall of the apps added here and its clicks.
package com.seldania.server;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

import fplus.stub.StandInServer;

public final class AdNetworkServer extends StandInServer {

	/** The app wall's apps: package name to title. */
	public final Map<String, String> apps = new LinkedHashMap<String, String>();

	public AdNetworkServer() throws IOException {
		super(0);
	}

	@Override
	protected void respond(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
		String base = getUrl();
		if (path.endsWith(".params.xml")) {
			send(exchange, 200, "<params><baseServerUrl>" + base.substring(0, base.length() - 1) + "</baseServerUrl>"
					+ "<appWallUrl>" + base + "wall/{platform}</appWallUrl><launchBeaconAuid>1</launchBeaconAuid>"
					+ "<conversionId>install</conversionId><validFor>86400</validFor></params>");
		} else if (path.startsWith("/wall/")) {
			send(exchange, 200, appList(apps, base + "click?id="));
		} else if (path.equals("/click") && apps.containsKey(query.get("id"))) {
			exchange.getResponseHeaders().set("Location", "market://details?id=" + query.get("id"));
			send(exchange, 302, null);
		} else if (path.equals("/ma/1.0/arx") || path.equals("/w/1.0/rai")) {
			send(exchange, 200, null);
		} else {
			send(exchange, 404, null);
		}
	}
}
