package com.obderen.progress;

/** Simple interface to notify interested parties of how much progress has been made. */
public interface ProgressListener {
	/**
	 * Notification that progress has been made.
	 * 
	 * @param percentComplete
	 *            The progress amount between 0 and 100
	 */
	void onProgress(int percentComplete);
}
