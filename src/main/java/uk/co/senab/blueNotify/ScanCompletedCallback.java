/*
 * Receives each scanned file's path together with the Uri the scanner reported for it.
 */
package uk.co.senab.blueNotify;

import android.net.Uri;

public interface ScanCompletedCallback {
    void onFileScanned(String path, Uri uri);
}
