/*
 * Holds one ad network each for the usa and row keys.
 */
package uk.co.senab.blueNotify.config;

public final class AdNetworkPair {
	private AdNetwork usa, row;

	public AdNetworkPair(AdNetwork usa, AdNetwork row) {
		this.usa = usa;
		this.row = row;
	}
}
