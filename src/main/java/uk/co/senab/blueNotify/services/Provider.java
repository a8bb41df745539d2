/*
 * Supplies one value on demand; FetchRunnable calls get once per run and posts the result.
 */
package uk.co.senab.blueNotify.services;

interface Provider<T> {

	public abstract T get();

}
