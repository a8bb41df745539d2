// Stand-in for FPlus's config and update servers (config.example, updates.example; settings fplus.config.url and
// fplus.updates.url): serves the ad config (ad_config.json) and the latest version code (flow_latest) set here.
package fplus.stub;

import java.io.IOException;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

public final class ConfigServer extends StandInServer {

	/** The ad config JSON served at ad_config.json; null answers 404. */
	public volatile String adConfig;
	/** The version code of the latest release, served at flow_latest; 0 answers 404. */
	public volatile int latestVersion;

	public ConfigServer() throws IOException {
		super(0);
	}

	@Override
	protected void respond(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
		String body = null;
		if (path.equals("/ad_config.json")) {
			body = adConfig;
		} else if (path.equals("/flow_latest") && latestVersion > 0) {
			body = String.valueOf(latestVersion);
		}
		send(exchange, body == null ? 404 : 200, body);
	}
}
