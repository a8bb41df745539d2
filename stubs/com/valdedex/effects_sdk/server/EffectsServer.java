/*
 * Stand-in for the R1 photo effects server (set fplus.effects.url to getUrl()). It serves the files under
 * its root: applications/<token>/manifest.json, packs/<product_id>.json and the pack assets, with ${base}
 * in JSON replaced by its own URL. POST packs/<product_id>/receipts answers that pack's JSON for a receipt
 * that carries a purchase token; POST events is taken and logged. Every request is kept for tests.
 */
package com.valdedex.effects_sdk.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EffectsServer {
	private static final Pattern RECEIPTS = Pattern.compile("packs/([^/]+)/receipts");

	private final File mRoot;
	private final HttpServer mServer;
	private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());

	public EffectsServer(File root) throws IOException {
		mRoot = root;
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public String getUrl() {
		return "http://localhost:" + mServer.getAddress().getPort() + "/";
	}

	/** Each request taken so far, as "METHOD /path?query" and its body, if any, after a space. */
	public List<String> getRequests() {
		synchronized (mRequests) {
			return new ArrayList<String>(mRequests);
		}
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		mRequests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
		String path = exchange.getRequestURI().getPath().substring(1);
		File file = null;
		if (exchange.getRequestMethod().equals("GET")) {
			file = new File(mRoot, path);
		} else if (path.equals("events")) {
			send(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
			return;
		} else {
			Matcher receipt = RECEIPTS.matcher(path);
			if (receipt.matches() && hasPurchaseToken(body)) {
				file = new File(mRoot, "packs/" + receipt.group(1) + ".json");
			}
		}
		if (file == null || !file.isFile() || !file.getCanonicalPath().startsWith(mRoot.getCanonicalPath())) {
			send(exchange, 404, new byte[0]);
			return;
		}
		byte[] content = Files.readAllBytes(file.toPath());
		if (file.getName().endsWith(".json")) {
			content = new String(content, StandardCharsets.UTF_8).replace("${base}", getUrl()).getBytes(StandardCharsets.UTF_8);
		}
		send(exchange, 200, content);
	}

	private static boolean hasPurchaseToken(String receipt) {
		try {
			return new JSONObject(receipt).has("purchaseToken");
		} catch (JSONException e) {
			return false;
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] content) throws IOException {
		exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
		OutputStream out = exchange.getResponseBody();
		out.write(content);
		out.close();
	}
}
