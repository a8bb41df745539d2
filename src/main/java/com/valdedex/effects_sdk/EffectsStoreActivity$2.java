/*
 * Once billing setup finishes, starts the purchase flow for the store's pack with its store id and
 * a listener that handles the result.
 */
package com.valdedex.effects_sdk;

import com.valdedex.effects_sdk.playstoreutil.IabHelper;
import com.valdedex.effects_sdk.playstoreutil.IabResult;

class EffectsStoreActivity$2 implements IabHelper.OnIabSetupFinishedListener {

    final EffectsStoreActivity store;

    EffectsStoreActivity$2(EffectsStoreActivity effectsStoreActivity) {
        store = effectsStoreActivity;
    }

    @Override
    public void onIabSetupFinished(IabResult result) {
        // 291 is the purchase request code of EffectsStoreActivity.
        store.mHelper.launchPurchaseFlow(store, store.mPack.store_id, 291,
                new EffectsStoreActivity$2$1(this));

    }
}
