/*
 * Stand-in for Google Play in-app billing: a store item's details (see IabHelper; the stand-in knows none).
 */
package com.valdedex.effects_sdk.playstoreutil;

public class SkuDetails {
	private String mPrice;

	public String getPrice() {
		return mPrice;
	}
}
