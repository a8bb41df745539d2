/*
 * Starts a scan of the given files by wiring a MediaScanClient to a new connection, setting the
 * scanner field before connect so the client's callbacks can use it.
 */
package uk.co.senab.blueNotify;

import android.content.Context;
import android.media.MediaScannerConnection;

public final class MediaScanHelper {

	public static void scanFiles(final Context context, final String[] paths,
			String[] mimeTypes, final ScanCompletedCallback callback) {
		final MediaScanClient scanClient = new MediaScanClient(paths, mimeTypes, callback);
		scanClient.scanner = new MediaScannerConnection(context, scanClient);
		scanClient.scanner.connect();
	}
}
