/*
 * Drives the photo effects SDK through its screens against a local EffectsServer, which serves
 * files from the effects-server test resource; its URL is passed in the fplus.effects.url
 * property. Each test starts from a freshly enabled SDK whose manifest is ready and whose hearts
 * pack is on disk. Each activity is then built from the intent the previous one started.
 * Robolectric's DownloadManager only records requests, so deliverDownloads fetches them over HTTP
 * and broadcasts their completion. waitFor keeps idling the main looper while background work
 * finishes.
 */
package com.valdedex.effects_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.valdedex.effects_sdk.playstoreutil.IabHelper;
import com.valdedex.effects_sdk.server.EffectsServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

// the edited photo is drawn for real
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PhotoEffectsTest {
	private EffectsServer server;
	private Activity host;
	/**
	 * Set by the listener's onEffectsComplete; the first test waits for it to become non-null.
	 */
	private Bitmap edited;
	/**
	 * Starts at 0 in each test instance and moves past each request once it is delivered, so no
	 * download is fetched twice.
	 */
	private long nextDownload;

	@Before
	public void setUp() throws Exception {
		server = new EffectsServer(new File(getClass().getResource("/effects-server").toURI()));
		System.setProperty("fplus.effects.url", server.getUrl());
		// the SDK's singletons belong to the app of the test before
		for (Class<?> singleton : new Class<?>[] { R1PhotoEffectsSDK.class, ManifestManager.class, EffectsAssetManager.class, R1Net.class }) {
			// Both field names are tried on each class and a missing one is skipped, so a
			// singleton held under either name is reset to null.
			for (String field : new String[] { "sManager", "sInstance" }) {
				try {
					ReflectionHelpers.setStaticField(singleton, field, null);
				} catch (RuntimeException noSuchField) {
				}
			}
		}
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// as UploadPhotoVideoActivity does
		R1PhotoEffectsSDK.getManager().enable(host, "YOUR_R1_API_KEY", "");
		// Setup returns only once the manifest is loaded and the hearts pack and its assets are
		// downloaded, which the sticker steps rely on.
		waitFor(() -> ManifestManager.getInstance().ready() && packDownloaded("hearts"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void aCroppedPhotoWithAFilterAndAStickerComesBackToTheListener() throws Exception {
		Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		// as UploadMediaFragment does
		R1PhotoEffectsSDK.getManager().launchPhotoEffects(host, photo, true, listener());

		// With true as the third argument the host starts CropImage first; the second test passes
		// false and gets the editor directly.
		CropImage crop = Robolectric.buildActivity(CropImage.class, shadowOf(host).getNextStartedActivity()).setup().get();
		idleFor(500);
		crop.findViewById(R.id.square).performClick();
		crop.findViewById(R.id.useButton).performClick();
		// waitFor keeps idling until the crop screen has started the editor for a result.
		waitFor(() -> shadowOf(crop).peekNextStartedActivityForResult() != null);
		// The crop result is read from the editor's static field. For a 300×200 photo cropped
		// square, the width must drop below 300.
		Bitmap cropped = EffectsChooserActivity.SourceBitmap;
		assertTrue(cropped.getWidth() < 300);
		// Width and height may differ by at most 2 pixels, so a 199×200 crop passes.
		assertTrue(Math.abs(cropped.getWidth() - cropped.getHeight()) <= 2);

		EffectsChooserActivity editor = Robolectric
				.buildActivity(EffectsChooserActivity.class, shadowOf(crop).getNextStartedActivityForResult().intent).setup().get();
		idleFor(100);
		// the Classic filter folder, then its Sepia filter
		((ViewGroup) editor.findViewById(R.id.layoutFilterButtons)).getChildAt(1).performClick();
		trayItem(editor, 0).performClick();
		// applyingFilter turning false marks the end of the filter work.
		waitFor(() -> !editor.applyingFilter);
		// no OpenGL renderer here: the photo stays as it was, not blank
		assertEquals(Color.BLUE, editor.mDisplayBitmap.getPixel(0, 0));
		// the Hearts sticker folder, then its heart
		editor.findViewById(R.id.stickersBackground).performClick();
		((ViewGroup) editor.findViewById(R.id.layoutStickerButtons)).getChildAt(0).performClick();
		trayItem(editor, 0).performClick();
		assertEquals(1, editor.mImageView.getChildCount());

		editor.findViewById(R.id.next_button).performClick();
		waitFor(() -> edited != null);
		assertEquals(cropped.getWidth(), edited.getWidth());
		assertEquals(cropped.getHeight(), edited.getHeight());
		// the heart is drawn in the middle of the photo
		assertEquals(Color.RED, edited.getPixel(edited.getWidth() / 2, edited.getHeight() / 2));
		assertEquals(Color.BLUE, edited.getPixel(0, 0));
		assertTrue(editor.isFinishing());
		// The completion event reaches the server asynchronously; its body must name the flow and
		// both chosen items.
		waitFor(() -> server.getRequests().stream().anyMatch(r -> r.startsWith("POST /events")));
		String event = server.getRequests().stream().filter(r -> r.startsWith("POST /events")).findFirst().get();
		assertTrue(event, event.contains("flow_complete") && event.contains("classic_sepia") && event.contains("hearts_heart"));
	}

	@Test
	public void aPaidPackIsRefusedUntilPaidThenDownloadsAndShowsItsStickers() throws Exception {
		Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		R1PhotoEffectsSDK.getManager().launchPhotoEffects(host, photo, false, listener());
		EffectsChooserActivity editor = Robolectric.buildActivity(EffectsChooserActivity.class, shadowOf(host).getNextStartedActivity())
				.setup().get();
		idleFor(100);
		editor.findViewById(R.id.stickersBackground).performClick();
		// Child 1 of the sticker buttons is the stars pack. Until it is paid for, clicking it
		// starts the store for a result instead of opening a tray.
		View stars = ((ViewGroup) editor.findViewById(R.id.layoutStickerButtons)).getChildAt(1);
		stars.performClick();

		Intent storeIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
		EffectsStoreActivity store = Robolectric.buildActivity(EffectsStoreActivity.class, storeIntent).setup().get();
		// The store shows the pack's showcase page, loaded from the server.
		assertEquals(server.getUrl() + "showcase/stars.html", shadowOf((WebView) store.findViewById(R.id.sticker_pack_view)).getLastLoadedUrl());
		View buy = store.findViewById(R.id.buy);
		buy.performClick();
		// unpaid: refused, and the store stays
		assertTrue(buy.isEnabled());
		assertFalse(store.isFinishing());

		// Marking the SKU as paid lets the second click finish the store with a result.
		IabHelper.setPaid("sku.stars", true);
		buy.performClick();
		assertTrue(store.isFinishing());
		// The store's result is handed back to the editor by hand. This starts the pack download
		// and the receipt post that the next checks wait for.
		shadowOf(editor).receiveResult(storeIntent, Activity.RESULT_OK, shadowOf(store).getResultIntent());
		waitFor(() -> packDownloaded("stars"));
		assertTrue(server.getRequests().stream().anyMatch(r -> r.startsWith("POST /packs/stars/receipts") && r.contains("purchaseToken")));

		// Clicking the stars folder again now opens its tray, whose first item is tagged with the
		// star item.
		stars.performClick();
		View star = trayItem(editor, 0);
		assertEquals("star", ((Item) star.getTag()).id);
		star.performClick();
		assertEquals(1, editor.mImageView.getChildCount());
	}

	/**
	 * Cancellation is ignored; only a completed bitmap is recorded into edited.
	 */
	private R1PhotoEffectsSDK.PhotoEffectsListener listener() {
		return new R1PhotoEffectsSDK.PhotoEffectsListener() {
			@Override
			public void onEffectsCanceled() {
			}

			@Override
			public void onEffectsComplete(Bitmap bitmap) {
				edited = bitmap;
			}
		};
	}

	/**
	 * The tray's content holds one container, whose children are the items of the open folder;
	 * index picks one of them.
	 */
	private static View trayItem(EffectsChooserActivity editor, int index) {
		ViewGroup content = (ViewGroup) editor.slidingTray.getContent();
		return ((ViewGroup) content.getChildAt(0)).getChildAt(index);
	}

	/**
	 * Pending downloads are delivered on each check, so polling this with waitFor also moves the
	 * downloads forward. A pack counts only when both its data and asset flags are set.
	 */
	private boolean packDownloaded(String packId) {
		deliverDownloads();
		Pack pack = ManifestManager.getInstance().getPackById(packId);
		return pack != null && pack.downloaded && pack.assetsDownloaded;
	}

	/** Does the download service's work, which Robolectric leaves undone: fetches each queued download */
	private void deliverDownloads() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE));
		// Walks ids from nextDownload until one has no request. Each download is copied from its
		// URI to its destination file and then announced.
		for (DownloadManager.Request request; (request = downloads.getRequest(nextDownload)) != null; nextDownload++) {
			try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
				Files.copy(in, new File(shadowOf(request).getDestination().getPath()).toPath());
			} catch (Exception e) {
				// A failed fetch fails the test at once rather than leaving the pack waiting until
				// waitFor times out.
				throw new AssertionError(e);
			}
			app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, nextDownload));
			// Idling after each broadcast lets the SDK's receiver handle it before the next
			// download.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Polls up to 1000 times with a 10 ms sleep between polls, about ten seconds. The main looper
	 * is idled before each check so posted work runs, and the method throws if the condition never
	 * holds.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}
}
