/*
 * Queues pack assets into the system DownloadManager and stores them on external storage under the
 * app token and pack id. queueAssetDownloads walks every manifest pack and queues either all of
 * its assets or only its thumbnail. downloadPack fetches a pack's details over the network, merges
 * them and then queues the assets. Each enqueued download is recorded in mDownloads by its id, and
 * the registered completion receiver removes entries, so a pack is finished once none of its
 * entries remain. Pack flags are saved to the manifest after each change, and a PackDownloaded
 * event marks completion.
 */
package com.valdedex.effects_sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
class EffectsAssetManager {

	private static final String			SDK_VERSION			= "1.0";

	/**
	 * Computed once when the class loads, from the external storage directory at that moment.
	 */
	public static String				EXTERNAL_FILTER_DIR					= Environment
			.getExternalStorageDirectory() + "/.r1sdk";
	public static String				EXTERNAL_FILTER_ASSETS_DIR			= EXTERNAL_FILTER_DIR
			+ "/assets";

	private static EffectsAssetManager	sInstance;

	/**
	 * Created lazily on the first call; building the instance registers the completion receiver,
	 * so that happens only once.
	 */
	public static EffectsAssetManager getInstance() {
		if (sInstance == null) {
			sInstance = new EffectsAssetManager();
		}

		return sInstance;
	}

	/**
	 * Maps DownloadManager ids to pending downloads; entries are added on enqueue and removed by
	 * the completion receiver.
	 */
	HashMap<Long, QueuedDownload>	mDownloads;

	/**
	 * Linear scan over the pending downloads, true if any entry belongs to a pack equal to the
	 * given one.
	 */
	final boolean packExistsInDownloads(Pack pack) {
		boolean ret = false;
		for ( Map.Entry<Long, QueuedDownload> entry : mDownloads.entrySet() ) {
			if (entry.getValue().pack.equals(pack)) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	/**
	 * Instance initializers run before the constructor body, so the DownloadManager is ready
	 * before the receiver is registered.
	 */
	private DownloadManager	mDm	= (DownloadManager) R1PhotoEffectsSDK.getManager().ApplicationContext.getSystemService(Context.DOWNLOAD_SERVICE);

	private EffectsAssetManager() {
		R1PhotoEffectsSDK.getManager().ApplicationContext.registerReceiver(new AssetDownloadCompleteReceiver(this), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		mDownloads = new HashMap<Long, QueuedDownload>();
	}

	// iterate over the packs and download
	protected void queueAssetDownloads() {
		for ( String packType : Pack.ALL_PACK_TYPES ) {
			for ( final Pack pack : ManifestManager.getInstance().getPacksByType(packType) ) {
				// Packs that are auto-downloaded, already fetched or already complete get all
				// assets queued; the rest get only their thumbnail.
				if (pack.auto_download || pack.downloaded || pack.assetsDownloaded) {
					downloadIfNecessary(pack);
				} else {
					// only queue the thumb for this pack
					if (pack.thumb == null || !downloadIfNecessary(pack, Uri.parse(pack.thumb))) {
						// no thumb to download, mark as completed
						pack.assetsDownloaded = true;
						ManifestManager.getInstance().storeManifestInSharedPrefs();
						R1PhotoEffectsSDK.getManager().runOnMainThread(new Runnable() {

							@Override
							public void run() {
								BusProvider.getInstance().post(new Events.PackDownloaded(pack.product_id));
							}
						});
					}
				}
			}
		}
	}

	protected void downloadPack(final Pack pack) {
		R1Net net = R1Net.getInstance();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sdk_version", SDK_VERSION);
		params.put("token", R1PhotoEffectsSDK.getManager().getAppToken());
		params.put("manifest_id", ManifestManager.getInstance().getManifest().id);

		String path = null;
		// Volley's method codes: 0 is GET and 1 is POST.
		int method = 0; // GET
		JSONObject rootObj = null;

		// A paid pack with a purchase posts its purchase JSON plus price to the receipts path;
		// every other pack uses a plain GET of its JSON.
		if (pack.paid && pack.purchase != null) {
			method = 1; // POST
			path = String.format("packs/%s/receipts", pack.product_id);
			
			try {
				rootObj = new JSONObject(pack.purchase.getOriginalJson());
				rootObj.put("price", pack.price);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			path = String.format("packs/%s.json", pack.product_id);
		}
		
		String url = net.getUrl(path, params);

		R1Net.getInstance().getQueue().add(new JsonObjectRequest(method, url, rootObj, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Pack mergePack = ManifestManager.getInstance().packFromJSON(response);
				pack.mergePacks(mergePack);
				pack.downloaded = true;
				// Cleared so downloadIfNecessary below rechecks every asset of the merged pack
				// instead of returning false at once.
				pack.assetsDownloaded = false;

				ManifestManager.getInstance().storeManifestInSharedPrefs();

				if (!downloadIfNecessary(pack)) {
					// no assets to download, mark as completed
					pack.assetsDownloaded = true;
					ManifestManager.getInstance().storeManifestInSharedPrefs();
					BusProvider.getInstance().post(new Events.PackDownloaded(pack.product_id));
				}
			}
		}, null));

	}

	public File getAssetBaseDir(Pack pack) {
		return getAssetBaseDir(pack.product_id);
	}

	// directory to store assets in
	public File getAssetBaseDir(String product_id) {
		// For example, token T and pack P give EXTERNAL_FILTER_ASSETS_DIR/T/P; an id such as
		// "../x" that resolves above the assets dir makes requireInside throw.
		String baseDir = String.format("%s/%s/%s", EXTERNAL_FILTER_ASSETS_DIR, R1PhotoEffectsSDK.getManager().getAppToken(), product_id);
		File file = requireInside(new File(EXTERNAL_FILTER_ASSETS_DIR), new File(baseDir));
		// The mkdirs result is not checked, so the returned directory may still be absent.
		if (!file.exists()) {
			file.mkdirs();
		}

		return file;
	}

	private static File requireInside(File base, File file) {
		try {
			// The trailing separator keeps a sibling such as assets2 from matching as a prefix of
			// assets, and also rejects the base directory itself.
			String basePath = base.getCanonicalPath() + File.separator;
			if (!file.getCanonicalPath().startsWith(basePath)) {
				throw new IllegalArgumentException("Path outside of asset directory: " + file);
			}
		} catch (IOException e) {
			// Any failure to canonicalize is reported the same way as a path outside the base.
			throw new IllegalArgumentException(e);
		}
		return file;
	}

	public File assetFileFromUri(Pack pack, Uri asset) {
		File baseDir = getAssetBaseDir(pack);

		// the file name is the last segment of the uri path
		List<String> pathSegments = asset.getPathSegments();
		// For example, a URI ending in /filters/glow.png maps to glow.png.noindex; a URI with no
		// path segments throws an index exception here.
		String fileName = pathSegments.get(pathSegments.size() - 1) + ".noindex";

		return requireInside(baseDir, new File(baseDir, fileName));
	}

	public File assetFileFromUri(String product_id, Uri asset) {
		File baseDir = getAssetBaseDir(product_id);

		// the file name is the last segment of the uri path
		List<String> pathSegments = asset.getPathSegments();
		String fileName = pathSegments.get(pathSegments.size() - 1) + ".noindex";

		return requireInside(baseDir, new File(baseDir, fileName));
	}

	/**
	 * Returns true if at least one asset was queued; if the pack is already complete, it returns
	 * false without posting anything.
	 */
	protected boolean downloadIfNecessary(final Pack pack) {
		boolean needsdownloads = false;

		if (!pack.assetsDownloaded) {
			// loop over everything to see if we have to download
			for ( Item item : pack.items ) {
				for ( String url : item.assets ) {
					// this func should return true if something is queued to download
					if (downloadIfNecessary(pack, Uri.parse(url))) {
						needsdownloads = true;
					}
				}

				if (item.url != null && downloadIfNecessary(pack, Uri.parse(item.url))) {
					needsdownloads = true;
				}

				if (item.thumb != null && downloadIfNecessary(pack, Uri.parse(item.thumb))) {
					needsdownloads = true;
				}

				if (item.font_file != null && downloadIfNecessary(pack, Uri.parse(item.font_file))) {
					needsdownloads = true;
				}
			}

			if (pack.thumb != null && downloadIfNecessary(pack, Uri.parse(pack.thumb))) {
				needsdownloads = true;
			}

			// Nothing was queued because every URI is already pending or absent, so the pack is
			// treated as complete here.
			if (!needsdownloads) {
				// if no assets to download, mark pack as downloaded
				pack.assetsDownloaded = true;
				ManifestManager.getInstance().storeManifestInSharedPrefs();

				R1PhotoEffectsSDK.getManager().runOnMainThread(new Runnable() {

					@Override
					public void run() {
						BusProvider.getInstance().post(new Events.PackDownloaded(pack.product_id));
					}
				});
			}
		}

		return needsdownloads;
	}

	@SuppressLint("InlinedApi")
	// returns true if the file started downloading
	protected boolean downloadIfNecessary(Pack pack, Uri assetUri) {
		boolean ret = false;
		// A complete pack queues nothing; a false return from here can also mean the URI is
		// already pending.
		if (!pack.assetsDownloaded) { // if the packaged hasn't successfully downloaded yet, go ahead and queue up things to
										// download
			File assetFile = assetFileFromUri(pack, assetUri);
			QueuedDownload download = new QueuedDownload(this, pack, assetUri);
			// containsValue compares by asset URI only, so a URI already pending, even for another
			// pack, is not queued again.
			if (!mDownloads.containsValue(download)) {
				if (assetFile.exists()) {
					// The old file is removed first so the new download is written to the same
					// destination path.
					assetFile.delete();
				}

				Request req = new Request(assetUri);
				req.setMimeType("application/octet-stream");
				// The hidden-notification API exists from Honeycomb on; older versions use the
				// earlier running-notification switch.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					req.setNotificationVisibility(Request.VISIBILITY_HIDDEN);
				} else {
					req.setShowRunningNotification(false);
				}
				req.setVisibleInDownloadsUi(false);
				req.setDestinationUri(Uri.fromFile(assetFile));
				long id = mDm.enqueue(req);

				// Keyed by the id enqueue returns, which the completion broadcast carries back to
				// the receiver.
				mDownloads.put(id, download);

				ret = true;
			}
		}

		return ret;
	}
}
