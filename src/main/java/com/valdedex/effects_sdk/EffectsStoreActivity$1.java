package com.valdedex.effects_sdk;

import android.view.View;

class EffectsStoreActivity$1 implements View.OnClickListener {
    final EffectsStoreActivity store;

    EffectsStoreActivity$1(EffectsStoreActivity store) {
        this.store = store;
    }

    @Override
    public void onClick(View v) {
        // The button is disabled at once to block repeat taps. A canceled or failed purchase
        // enables it again.
        v.setEnabled(false);

        // Paid packs without a purchase go through billing. Free or already bought packs finish
        // directly.
        if (store.mPack.paid && store.mPack.purchase == null) {
            // InApp purchase...
            store.launchPurchaseFlow();
        } else {
            // Launch the download and return the flag packId in the
            // intent.
            store.finishAndFlagDownload();
        }

    }
}
