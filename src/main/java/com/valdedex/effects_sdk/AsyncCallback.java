package com.valdedex.effects_sdk;

/**
 * Callback for asynchronous operations.
 */
interface AsyncCallback {

	/**
	 * The task has started.
	 */
	void asyncStarted();

	/**
	 * The task has finished. The data will differ based on the task.
	 *
	 * @param object the result of the task
	 */
	void asyncFinished(Object object);

}
