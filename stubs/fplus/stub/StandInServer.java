// Stand-in servers' common part: an HTTP server on this machine that keeps each request's path and query.
package fplus.stub;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public abstract class StandInServer implements HttpHandler {

	/** Each request's path and query, in order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer server;

	/** Serves on the port given, or on a free one for 0. */
	protected StandInServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	/** The server's base URL, ending in '/', for the setting that points the code at it. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public final void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		requests.add(uri.toString());
		Map<String, String> query = new HashMap<String, String>();
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&")) {
				int eq = pair.indexOf('=');
				query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		try {
			respond(exchange, uri.getPath(), query);
		} finally {
			exchange.close();
		}
	}

	/** Answers the request for path with its query. */
	protected abstract void respond(HttpExchange exchange, String path, Map<String, String> query) throws IOException;

	/** Sends the status and body; no body for null. */
	protected static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body == null ? new byte[0] : body.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** An HTML page listing the apps, each linking to href + its package. */
	protected static String appList(Map<String, String> apps, String href) {
		StringBuilder html = new StringBuilder("<html><body><ul>");
		for (Map.Entry<String, String> app : apps.entrySet()) {
			html.append("<li><a href=\"").append(href).append(app.getKey()).append("\">").append(app.getValue()).append("</a></li>");
		}
		return html.append("</ul></body></html>").toString();
	}
}
