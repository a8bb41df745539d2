/*
 * Stand-in for Google Play in-app billing (the IabHelper of Google's billing sample): no store is reached.
 * Setup succeeds, no prices are known, and every purchase is refused as unpaid unless a test has called
 * setPaid for its sku.
 */
package com.valdedex.effects_sdk.playstoreutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

	private static final Set<String> sPaidSkus = new HashSet<String>();

	/**
	 * Both arguments are ignored; Google's sample keeps the key and verifies each purchase's
	 * signature with it.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests only: the user has paid for sku (or, with false, not). */
	public static synchronized void setPaid(String sku, boolean paid) {
		if (paid) {
			sPaidSkus.add(sku);
		} else {
			sPaidSkus.remove(sku);
		}
	}

	private static synchronized Purchase purchaseOf(String sku) {
		if (!sPaidSkus.contains(sku)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("productId", sku);
			json.put("orderId", UUID.randomUUID().toString());
			json.put("purchaseToken", UUID.randomUUID().toString());
			json.put("purchaseState", 0);
			return new Purchase(json.toString());
		} catch (JSONException e) {
			return null;
		}
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	/**
	 * The listener is called at once on this thread; the sample opens Play's purchase screen and
	 * reports through handleActivityResult, which always returns false here.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		Purchase purchase = purchaseOf(sku);
		if (purchase == null) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Not paid: " + sku), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		}
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		Inventory inventory = new Inventory();
		synchronized (IabHelper.class) {
			for (String sku : sPaidSkus) {
				inventory.addPurchase(purchaseOf(sku));
			}
		}
		return inventory;
	}

	/**
	 * Calls back on this thread, while the sample queries on a background thread and posts the
	 * result back.
	 */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		try {
			listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
					queryInventory(false, null));
		} catch (IabException e) {
			listener.onQueryInventoryFinished(e.getResult(), null);
		}
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
		List<IabResult> results = new ArrayList<IabResult>();
		for (Purchase purchase : purchases) {
			setPaid(purchase.getSku(), false);
			results.add(new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
		}
		listener.onConsumeMultiFinished(purchases, results);
	}

	public void dispose() {
	}
}
