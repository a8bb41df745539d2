/*
 * A Robolectric test that runs OmsManager against a local OmsServer and checks that the app's
 * event is shown as a MessageDialog. It also checks that Flurry recorded the message and that only
 * one request was made.
 */
package com.cysario.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.cysario.server.OmsServer;
import com.flurry.android.FlurryAgent;

@RunWith(RobolectricTestRunner.class)
public class OmsManagerTest {

	@Test
	public void theAppsEventShowsItsMessage() throws Exception {
		OmsServer server = new OmsServer();
		String messageUrl = server.getUrl() + "messages/spring";
		server.addEvent("spring", "fplus", "seldania", "See the apps", messageUrl, true);
		// An event for another app, to check that only the app's own event is shown.
		server.addEvent("other", "otherapp", "web", null, server.getUrl() + "messages/other", true);
		// Points the manager at the local server; the property is cleared again in finally.
		System.setProperty("fplus.oms.url", server.getUrl());
		// AsyncTasks run at once on the calling thread, so the fetch finishes inside
		// showNextMessage.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try {
			Activity activity = Robolectric.setupActivity(Activity.class);
			OmsManager manager = new OmsManager(activity);
			manager.setAppName("fplus");
			manager.setFlurryKey("flurry-key");
			manager.showNextMessage(); // no events yet: fetches them
			// Runs the main looper so posted results are delivered before the assertions.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(server.requests.toString(), server.requests.get(0).contains("app=fplus"));
			// The first call only fetches, so no dialog appears yet.
			assertNull(ShadowDialog.getLatestDialog());

			manager.showNextMessage();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog instanceof MessageDialog);
			WebView webView = (WebView) dialog.findViewById(OmsViewIds.web_view);
			assertEquals(messageUrl, shadowOf(webView).getLastLoadedUrl());
			assertEquals("See the apps", ((Button) dialog.findViewById(OmsViewIds.action_button)).getText().toString());
			String analytics = FlurryAgent.events.toString();
			assertTrue(analytics, analytics.contains("MessageReceived") && analytics.contains("MessageDisplayed"));
			// Only one request was made, so the second call used the events already fetched.
			assertEquals(1, server.requests.size());
		} finally {
			System.clearProperty("fplus.oms.url");
			server.stop();
		}
	}
}
