/*
 * Initialises the SDK against a local AdNetworkServer, whose URL is passed through the
 * fplus.seldania.url system property. It then asks for the app wall and checks both the HTML the
 * wall's WebView loads and the exact order of requests the SDK made. AsyncTasks run inline and the
 * main looper is idled, so all five requests have been made before the assertions run.
 */
package com.seldania.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.seldania.server.AdNetworkServer;

@RunWith(RobolectricTestRunner.class)
public class SeldaNiaTest {

	@Test
	public void theAppWallListsTheNetworksApps() throws Exception {
		AdNetworkServer server = new AdNetworkServer();
		server.apps.put("com.example.puzzle", "Puzzle Town");
		System.setProperty("fplus.seldania.url", server.getUrl());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try {
			Activity activity = Robolectric.setupActivity(Activity.class);
			// The Android id set here is the value the install conversion request must end with,
			// as its xid parameter.
			Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
			SeldaNia.initWithAppId("fplus-app", StoreType.GOOGLE_PLAY, activity);
			WebView wall = (WebView) SeldaNia.getAppWall(false);
			shadowOf(Looper.getMainLooper()).idle();

			String page = shadowOf(wall).getLastLoadDataWithBaseURL().data;
			assertTrue(page, page.contains(">Puzzle Town</a>"));
			// params file, launch beacon, the first launch's conversion, then the wall without its header and the banner
			assertEquals(server.requests.toString(), 5, server.requests.size());
			assertEquals("/fplus-app.params.xml", server.requests.get(0));
			assertTrue(server.requests.get(1), server.requests.get(1).startsWith("/ma/1.0/arx?") && server.requests.get(1).contains("auid=1"));
			assertTrue(server.requests.get(2), server.requests.get(2).startsWith("/w/1.0/rai?cvid=install&") && server.requests.get(2).endsWith("xid=device-1"));
			assertTrue(server.requests.get(3), server.requests.get(3).startsWith("/wall/android-") && server.requests.get(3).endsWith("?header=0"));
			assertTrue(server.requests.get(4), server.requests.get(4).endsWith("/banner"));
		} finally {
			// Clearing the property in finally keeps the server URL from carrying over to later
			// tests in the same JVM.
			System.clearProperty("fplus.seldania.url");
			server.stop();
		}
	}
}
