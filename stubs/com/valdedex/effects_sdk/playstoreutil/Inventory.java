/*
 * Stand-in for Google Play in-app billing: the user's purchases (see IabHelper).
 */
package com.valdedex.effects_sdk.playstoreutil;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		// no store is reached, so no item has details
		return null;
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	void addPurchase(Purchase purchase) {
		mPurchaseMap.put(purchase.getSku(), purchase);
	}
}
