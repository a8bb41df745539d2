/*
 * Stand-in for the Facebook Android SDK's Facebook client (the app's customised, partly renamed fork). Graph, REST
 * and dialog calls go over real HTTP to the base URL that the system property fplus.facebook.url names (a local
 * stand-in server, see com.facebook.android.server.FacebookServer), or to Facebook's own hosts when it is unset.
 * Sign-in is a plain stand-in: authorize asks for a user name, and the server's dialog/oauth hands out its token.
 */
package com.facebook.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.obderen.progress.ProgressListener;
import com.obderen.progress.ProgressOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class Facebook {

	/** The system property that points the client (and the picture URLs the app builds) at a server. */
	public static final String URL_PROPERTY = "fplus.facebook.url";
	static final String REDIRECT_URI = "fbconnect://success";
	private static final String APP_REDIRECT_URI = "http://app.example/redirect/";

	private final String appId;
	private String accessToken;
	private long accessExpires;
	private boolean ssoAuth;

	public Facebook(String appId) {
		this.appId = appId;
	}

	private static String baseUrl() {
		String url = System.getProperty(URL_PROPERTY);
		if (url == null || url.length() == 0) {
			return null;
		}
		return url.endsWith("/") ? url : url + "/";
	}

	/** Graph base URL, ending in '/': the setting's server, else graph.facebook.com over https or http. */
	public static String getGraphUrl(boolean useSsl) {
		String base = baseUrl();
		return base != null ? base : (useSsl ? "https" : "http") + "://graph.facebook.com/";
	}

	static String restUrl() {
		String base = baseUrl();
		return base != null ? base + "restserver.php" : "https://api.facebook.com/restserver.php";
	}

	static String dialogUrl() {
		String base = baseUrl();
		return base != null ? base + "dialog/" : "https://m.facebook.com/dialog/";
	}

	/** isSessionValid */
	public boolean a() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/** getAccessToken */
	public String b() {
		return accessToken;
	}

	/** getAccessExpires */
	public long c() {
		return accessExpires;
	}

	/** Whether the session came from single sign-on */
	public boolean e() {
		return ssoAuth;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	/** setAccessToken */
	public void b(String token) {
		accessToken = token;
	}

	/** setAccessExpires */
	public void a(long expires) {
		accessExpires = expires;
	}

	/** Marks the session as one from single sign-on */
	public void a(boolean sso) {
		ssoAuth = sso;
	}

	/** A REST API call: params holds "method". */
	public String request(Bundle params) throws MalformedURLException, IOException {
		// There is no check that params holds "method", unlike the SDK, which throws
		// IllegalArgumentException when it is missing.
		return open(restUrl(), "GET", withSession(params));
	}

	public String request(String graphPath, Bundle params) throws MalformedURLException, IOException {
		return request(graphPath, params, "GET");
	}

	/** request(graphPath, params) */
	public String a(String graphPath, Bundle params) throws MalformedURLException, IOException {
		return request(graphPath, params, "GET");
	}

	public String request(String graphPath, Bundle params, String httpMethod) throws MalformedURLException,
			IOException {
		return open(getGraphUrl(true) + graphPath, httpMethod, withSession(params));
	}

	/** Logout: expires the session on the server and forgets it here; returns the server's answer. */
	public String a(Context context) throws MalformedURLException, IOException {
		Bundle params = new Bundle();
		params.putString("method", "auth.expireSession");
		String response = request(params);
		CookieManager.getInstance().removeAllCookies(null);
		accessToken = null;
		accessExpires = 0;
		return response;
	}

	/** Uploads data as the multipart/form-data field "source" beside params, reporting progress as it is sent. */
	public String a(String graphPath, Bundle params, String httpMethod, InputStream data, String filename,
			ProgressListener listener) throws MalformedURLException, IOException {
		String boundary = "fplus" + System.nanoTime();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		Bundle fields = withSession(params);
		for (String key : fields.keySet()) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n"
					+ fields.get(key) + "\r\n").getBytes("UTF-8"));
		}
		String type = URLConnection.guessContentTypeFromName(filename);
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"source\"; filename=\"" + filename
				+ "\"\r\nContent-Type: " + (type != null ? type : "application/octet-stream") + "\r\n\r\n")
				.getBytes("UTF-8"));
		byte[] buffer = new byte[8192];
		for (int n; (n = data.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		byte[] bytes = body.toByteArray();

		HttpURLConnection conn = (HttpURLConnection) new URL(getGraphUrl(true) + graphPath).openConnection();
		conn.setRequestMethod(httpMethod);
		conn.setDoOutput(true);
		conn.setFixedLengthStreamingMode(bytes.length);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = new ProgressOutputStream(conn.getOutputStream(), bytes.length, listener);
		for (int off = 0; off < bytes.length; off += buffer.length) {
			out.write(bytes, off, Math.min(buffer.length, bytes.length - off));
		}
		out.close();
		return read(conn);
	}

	/** The feed dialog URL that shares to id, with the link's description and name. */
	public String a(String id, String description, String name) {
		Uri.Builder uri = Uri.parse(dialogUrl() + "feed").buildUpon().appendQueryParameter("app_id", appId)
				.appendQueryParameter("to", id);
		if (description != null) {
			uri.appendQueryParameter("description", description);
		}
		if (name != null) {
			uri.appendQueryParameter("name", name);
		}
		return uri.appendQueryParameter("redirect_uri", APP_REDIRECT_URI).appendQueryParameter("display", "touch")
				.build().toString();
	}

	/** The friend request dialog URL for userId. */
	public String a(String userId) {
		return Uri.parse(dialogUrl() + "friends").buildUpon().appendQueryParameter("app_id", appId)
				.appendQueryParameter("id", userId).appendQueryParameter("redirect_uri", APP_REDIRECT_URI)
				.appendQueryParameter("display", "touch").build().toString();
	}

	/** Sign-in: asks for a user name, and completes with the token that the server hands out for it. */
	public void authorize(final Activity activity, final String[] permissions, final DialogListener listener) {
		// This never tries single sign-on, so e() stays false unless a(true) is called, unlike the
		// SDK, which tries the Facebook app before its dialog.
		final EditText name = new EditText(activity);
		name.setHint("User name");
		new AlertDialog.Builder(activity).setTitle("Facebook").setView(name)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						signIn(name.getText().toString(), permissions, listener);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						listener.onCancel();
					}
				}).show();
	}

	void signIn(String user, String[] permissions, DialogListener listener) {
		String url = Uri.parse(dialogUrl() + "oauth").buildUpon().appendQueryParameter("client_id", appId)
				.appendQueryParameter("redirect_uri", REDIRECT_URI).appendQueryParameter("type", "user_agent")
				.appendQueryParameter("scope", permissions != null ? String.join(",", permissions) : "")
				.appendQueryParameter("user", user).build().toString();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setInstanceFollowRedirects(false);
			String location = conn.getHeaderField("Location");
			int code = conn.getResponseCode();
			conn.disconnect();
			if (location == null) {
				listener.onError(new DialogError("No answer from the login dialog (" + code + ")"));
			} else {
				complete(location, listener);
			}
		} catch (IOException e) {
			listener.onError(new DialogError(e.getMessage()));
		}
	}

	/** Ends a dialog at its redirect URL: a token there starts the session; an error there fails the dialog. */
	void complete(String redirect, DialogListener listener) {
		Uri uri = Uri.parse(redirect.replace('#', '?'));
		Bundle values = new Bundle();
		for (String key : uri.getQueryParameterNames()) {
			values.putString(key, uri.getQueryParameter(key));
		}
		String error = values.getString("error");
		// Every error fails the dialog, access_denied included, unlike the SDK's dialog, which
		// calls onCancel for that one.
		if (error != null) {
			listener.onFacebookError(new FacebookError(values.getString("error_description", error), error, 0));
			return;
		}
		String token = values.getString("access_token");
		if (token != null) {
			accessToken = token;
			String expires = values.getString("expires_in");
			accessExpires = expires == null || "0".equals(expires) ? 0
					: System.currentTimeMillis() + Long.parseLong(expires) * 1000;
		}
		// During sign-in this completes even when no token came back, unlike the SDK's authorize,
		// which reports a FacebookError then.
		listener.onComplete(values);
	}

	private Bundle withSession(Bundle params) {
		Bundle all = new Bundle(params);
		all.putString("format", "json");
		if (accessToken != null) {
			all.putString("access_token", accessToken);
		}
		return all;
	}

	private static String open(String url, String method, Bundle params) throws MalformedURLException, IOException {
		StringBuilder query = new StringBuilder();
		for (String key : params.keySet()) {
			Object value = params.get(key);
			if (value != null) {
				query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
			}
		}
		HttpURLConnection conn;
		if ("GET".equals(method)) {
			conn = (HttpURLConnection) new URL(url + (url.indexOf('?') < 0 ? "?" : "&") + query).openConnection();
		} else {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setDoOutput(true);
			// Every value is sent as URL-encoded text, even a byte array, unlike the SDK, which
			// posts multipart/form-data and sends byte arrays as file parts.
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(query.toString().getBytes("UTF-8"));
			out.close();
		}
		return read(conn);
	}

	/** The answer's body, an error answer's too. */
	private static String read(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; in != null && (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		conn.disconnect();
		return body.toString("UTF-8");
	}

	/** Hears how a dialog ends. */
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	/** A DialogListener that also hears the dialog's pages load; every ending calls onFinish(). */
	public abstract static class SimpleDialogListener implements DialogListener {

		@Override
		public void onComplete(Bundle values) {
			onFinish();
		}

		@Override
		public void onFacebookError(FacebookError e) {
			onFinish();
		}

		@Override
		public void onError(DialogError e) {
			onFinish();
		}

		@Override
		public void onCancel() {
			onFinish();
		}

		public void onFinish() {
		}

		/** A page starts loading (the fork's obfuscated name); onDialogPageStarted calls it. */
		public void a(Dialog dialog, WebView view, String url) {
		}

		/** A page has loaded (the fork's obfuscated name); onDialogPageFinished calls it. */
		public void b(Dialog dialog, WebView view, String url) {
		}

		public void onDialogPageStarted(Dialog dialog, WebView view, String url) {
			a(dialog, view, url);
		}

		public void onDialogPageFinished(Dialog dialog, WebView view, String url) {
			b(dialog, view, url);
		}

		public void onDialogDismissed() {
		}
	}
}
