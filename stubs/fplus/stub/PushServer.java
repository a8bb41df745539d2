// Stand-in for FPlus's push server (push.example; setting fplus.push.url): keeps the devices registered and answers
// registration, keep-alive, deregistration and whether it takes new devices. It pushes nothing itself: a test sends the
// device's push (com.google.android.c2dm.intent.RECEIVE) as the server would have had Google send it.
package fplus.stub;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

public final class PushServer extends StandInServer {

	/** The devices registered: registration id to device uid. */
	public final Map<String, String> registrations = Collections.synchronizedMap(new LinkedHashMap<String, String>());
	/** Whether new devices are taken. */
	public volatile boolean accepting = true;
	private int nextDevice = 1;

	public PushServer() throws IOException {
		super(0);
	}

	@Override
	protected void respond(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
		String id = path.substring(path.lastIndexOf('/') + 1);
		String token = query.get("token");
		if (path.startsWith("/v2/gcm/register/")) {
			if (!accepting || token == null || token.isEmpty()) {
				send(exchange, 403, null);
				return;
			}
			if (query.containsKey("old")) {
				registrations.remove(query.get("old"));
			}
			String device = "device" + nextDevice++;
			registrations.put(id, device);
			send(exchange, 200, device);
		} else if (path.startsWith("/v2/gcm/heartbeat/")) {
			String device = registrations.get(id);
			send(exchange, 200, device == null ? "INVALID_GCM_TOKEN" : !device.equals(query.get("device")) ? "DEVICE_UID_NOT_FOUND"
					: token == null || token.isEmpty() ? "INVALID_FB_TOKEN" : "SUCCESS");
		} else if (path.equals("/v2/gcm/accepting")) {
			send(exchange, 200, String.valueOf(accepting));
		} else if (path.startsWith("/v2/gcm/deregister/") || path.startsWith("/v2/deregister/")) {
			registrations.remove(id);
			send(exchange, 200, "OK");
		} else {
			send(exchange, 404, null);
		}
	}
}
