/*
 * Handles system download-complete broadcasts and removes the finished download from the manager's
 * pending map. Once no download for that pack remains, it flags the pack's assets as downloaded,
 * saves the manifest and posts a PackDownloaded event.
 */
package com.valdedex.effects_sdk;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AssetDownloadCompleteReceiver extends BroadcastReceiver {

	final EffectsAssetManager	manager;

	protected AssetDownloadCompleteReceiver(EffectsAssetManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without the id extra yields -1, which finds no entry, so it is ignored like
		// any download this manager did not enqueue.
		long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		QueuedDownload download = manager.mDownloads.get(downloadId);

		if (download != null) {
			// Removal must come before the pending check below, or the finished download would
			// still count and the pack would never complete.
			manager.mDownloads.remove(downloadId);

			// once no other download of this pack is pending, mark all its assets as downloaded
			if (!manager.packExistsInDownloads(download.pack)) {
				download.pack.assetsDownloaded = true;
				ManifestManager.getInstance().storeManifestInSharedPrefs();
				BusProvider.getInstance().post(new Events.PackDownloaded(download.pack.product_id));
			}
		}
	}

}
