/*
 * Reports when a sync starts, how far it has got, and how many items it finished with.
 */
package uk.co.senab.blueNotify.sync;

public interface SyncProgressListener {

    public void onStart();

    public void onProgress(int progress, int current, int count);

    public void onComplete(int count);
}
