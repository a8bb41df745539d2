/*
 * Mutable static defaults naming one ad network per device type under the usa and row keys.
 */
package uk.co.senab.blueNotify.config;

/**
 * Defaults for ad network selection.
 */
public final class AdDefaults {
	public static AdNetwork defaultPhoneUsa = AdNetwork.SMAATO;
	public static AdNetwork defaultPhoneRow = AdNetwork.SMAATO;
	public static AdNetwork defaultTabletUsa = AdNetwork.SMAATO;
	public static AdNetwork defaultTabletRow = AdNetwork.SMAATO;
}
