package uk.co.senab.blueNotify.config;

/**
 * Model to store the sponsorship data
 */
public final class Sponsorship {

	private final boolean enabled;
	private final String start;
	private final String end;
	private final String file;

	/**
	 * Main constructor
	 */
	public Sponsorship(boolean enabled, String start, String end, String file) {
		// start, end and file may be null. AppConfig passes null for any missing key, and for all
		// three when the block is absent.
		this.enabled = enabled;
		this.start = start;
		this.end = end;
		this.file = file;
	}
}
