/*
 * Ad network names; AppConfig.parse matches them case-insensitively.
 */
package uk.co.senab.blueNotify.config;

public enum AdNetwork {
	ADMARVEL, SMAATO
}
