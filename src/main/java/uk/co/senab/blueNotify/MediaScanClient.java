/*
 * Feeds files to a media scanner connection one at a time. Connecting starts the first scan, each
 * completed scan reports to the callback and starts the next one, and the connection is dropped
 * after the last file.
 */
package uk.co.senab.blueNotify;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class MediaScanClient implements MediaScannerConnection.MediaScannerConnectionClient {

	int nextIndex;
	final String[] paths;
	final String[] mimeTypes;
	final ScanCompletedCallback callback;

	/**
	 * Must be set before connecting, because both callbacks use it.
	 */
	MediaScannerConnection scanner;

	MediaScanClient(String[] paths, String[] mimeTypes, ScanCompletedCallback callback) {
		this.paths = paths;
		this.mimeTypes = mimeTypes;
		this.callback = callback;
	}

	@Override
	public final void onMediaScannerConnected() {
		scanNext();
	}

	@Override
	public final void onScanCompleted(String path, Uri uri) {
		if (callback != null) {
			callback.onFileScanned(path, uri);
		}

		scanNext();
	}

	private void scanNext() {
		// With an empty paths array the connection is dropped as soon as it connects.
		if (nextIndex >= paths.length) {
			scanner.disconnect();
		} else {
			// mimeTypes may be null; otherwise it needs an entry for every path.
			String mimeTypeString = mimeTypes != null ? mimeTypes[nextIndex] : null;
			scanner.scanFile(paths[nextIndex], mimeTypeString);
			nextIndex++;
		}
	}
}
