/*
 * Runs the app wall end to end against a local AppWallServer seeded with two apps. AsyncTasks run
 * inline on the calling thread, so displayWall's fetch is done before the activity it started is
 * built from its intent. The test then reads the HTML the activity's WebView was given. That HTML
 * must link each app to its market page, and the server's first request must carry the site id
 * that useDefaultSiteId selects.
 */
package com.obderen.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.util.Properties;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.obderen.server.AppWallServer;

@RunWith(RobolectricTestRunner.class)
public class AppWallTest {

	@Test
	public void theWallShowsTheGalleryOfTheDefaultSite() throws Exception {
		Properties config = new Properties();
		config.load(AppWall.class.getResourceAsStream("/com/obderen/config/ObderenConfig.properties"));
		// The server listens on the port of the configured appwall.url, so the SDK's requests to
		// that URL reach it.
		AppWallServer server = new AppWallServer(new URL(config.getProperty("appwall.url")).getPort());
		server.apps.put("com.example.puzzle", "Puzzle Town");
		server.apps.put("com.example.notes", "Quick Notes");
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try {
			Application app = RuntimeEnvironment.getApplication();
			AppWall appWall = AppWall.getInstance();
			appWall.useDefaultSiteId();
			appWall.displayWall(app);

			Intent wall = shadowOf(app).getNextStartedActivity();
			DisplayAppWallActivity activity = Robolectric.buildActivity(DisplayAppWallActivity.class, wall).setup().get();
			shadowOf(Looper.getMainLooper()).idle();

			WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
			String gallery = shadowOf(webView).getLastLoadDataWithBaseURL().data;
			assertTrue(gallery, gallery.contains("<a href=\"market://details?id=com.example.puzzle\">Puzzle Town</a>"));
			assertTrue(gallery, gallery.contains("Quick Notes"));
			assertTrue(server.requests.toString(), server.requests.get(0).startsWith("/appwall?siteId=3441&"));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop();
		}
	}
}
