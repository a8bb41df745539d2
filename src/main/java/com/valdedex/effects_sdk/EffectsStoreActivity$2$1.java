/*
 * Receives the outcome of the purchase flow for the store's pack. Success or an already-owned item
 * stores any returned purchase on the pack and finishes the store with a download flag. A cancel
 * or other error re-enables the buy button. In every case the billing helper is disposed
 * afterwards.
 */
package com.valdedex.effects_sdk;

import android.util.Log;

import com.valdedex.effects_sdk.playstoreutil.IabHelper;
import com.valdedex.effects_sdk.playstoreutil.IabResult;
import com.valdedex.effects_sdk.playstoreutil.Purchase;

class EffectsStoreActivity$2$1 implements IabHelper.OnIabPurchaseFinishedListener {
    final EffectsStoreActivity$2 setupListener;

    EffectsStoreActivity$2$1(EffectsStoreActivity$2 setupListener) {
        this.setupListener = setupListener;
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase info) {
        switch (result.getResponse()) {
        case 0: // OK
        case 7: // item already owned
            // Success.
            if (info != null) {
                setupListener.store.mPack.purchase = info;
            }
            setupListener.store.finishAndFlagDownload();
            break;
        case 1: // user canceled
            Log.d("R1SDK", "Canceled");
            setupListener.store.mBuyButton.setEnabled(true);
            break;
        default:
            // There was a problem, log an error.
            Log.d("R1SDK", "Purchase result: " + result.toString());
            setupListener.store.mBuyButton.setEnabled(true);
        }
        // The helper is done after one flow; launchPurchaseFlow builds a fresh one for the next
        // attempt.
        setupListener.store.mHelper.dispose();

    }
}
