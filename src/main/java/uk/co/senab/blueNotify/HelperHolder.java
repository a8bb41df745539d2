package uk.co.senab.blueNotify;

final class HelperHolder {
	/** Helper for the database. */
	DatabaseHelper helper = null;
	/** Number of current instances using the helper. */
	int instanceCount = 0;
	/**
	 * Set when the helper is closed and never cleared; it is only used to log a reopen.
	 */
	boolean closed = false;
}
