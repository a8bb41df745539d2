/*
 * Receives PhotoUploadService updates: the live queue with the current upload, and the queue alone
 * after an upload leaves it.
 */
package uk.co.senab.blueNotify.services;

import java.util.Queue;

import uk.co.senab.blueNotify.model.PhotoUpload;

public interface UploadListener {
	public abstract void onUploadUpdated(Queue<PhotoUpload> uploadQueue,
			PhotoUpload upload);

	public void onUploadsChanged(Queue<PhotoUpload> uploadQueue);
}
