// Stand-in for the Obderen AppWall and install-tracking servers: serves the gallery of the apps added here, takes install reports.
package com.obderen.server;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

import fplus.stub.StandInServer;

public final class AppWallServer extends StandInServer {

	/** The gallery's apps: package name to title. */
	public final Map<String, String> apps = new LinkedHashMap<String, String>();

	public AppWallServer(int port) throws IOException {
		super(port);
	}

	@Override
	protected void respond(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
		if (path.endsWith("/installAd.jsp") && query.containsKey("referrer")) {
			send(exchange, 200, null);
		} else if (query.containsKey("siteId")) {
			send(exchange, 200, appList(apps, "market://details?id="));
		} else {
			send(exchange, 404, null);
		}
	}
}
