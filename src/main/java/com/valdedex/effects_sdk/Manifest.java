/*
 * Holds one pack catalogue, keyed by pack type, and keeps a freshly fetched catalogue in line with
 * local state and the billing store. mergeWithManifest is called on a new manifest with the
 * previously active one, and carries over owned downloaded packs and download flags.
 * reconcileWithStore then fills price and purchase on each paid pack from the billing inventory.
 * Both rely on allPacks holding a list for every type in Pack.ALL_PACK_TYPES, which
 * ManifestTypeAdapter's deserializer fills in.
 */
package com.valdedex.effects_sdk;

import android.util.Log;

import com.valdedex.effects_sdk.playstoreutil.IabException;
import com.valdedex.effects_sdk.playstoreutil.IabHelper;
import com.valdedex.effects_sdk.playstoreutil.IabResult;
import com.valdedex.effects_sdk.playstoreutil.Inventory;
import com.valdedex.effects_sdk.playstoreutil.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class Manifest {
    protected String application_id;
    protected String id;
    /**
     * Keys are pack type names, and lookups over keySet run in HashMap order, which is
     * unspecified.
     */
    protected HashMap<String, List<Pack> > allPacks = new HashMap<String, List<Pack> >();

    /**
     * Packs are matched with contains and indexOf, so matching relies on Pack's equality. A type
     * missing from either manifest's map throws NullPointerException here.
     */
    protected void mergeWithManifest(Manifest other) {
        for (String packType : Pack.ALL_PACK_TYPES) {
            List<Pack> otherPackType = other.allPacks.get(packType);
            List<Pack> myPackType = allPacks.get(packType);
            for (Pack otherPack : otherPackType) {
                if (otherPack.paid && otherPack.downloaded) {
                    // A paid, downloaded pack from the old manifest replaces its match at the same
                    // index, keeping the new ordering: a match at index 2 is removed and the old
                    // object is put back at index 2. An unmatched pack is appended, so owned packs
                    // stay listed.
                    if (myPackType.contains(otherPack)) {
                        int index = myPackType.indexOf(otherPack);
                        myPackType.remove(index);
                        myPackType.add(index, otherPack);
                    } else {
                        myPackType.add(otherPack);
                    }
                } else if (!otherPack.paid && !otherPack.auto_download && otherPack.downloaded) {
                    if (myPackType.contains(otherPack)) {
                        Pack myPack = myPackType.get(myPackType.indexOf(otherPack));
                        myPack.mergePacks(otherPack);
                    }
                }
                // Runs for every old pack whichever branch ran above, so the asset download flag
                // carries over to any pack still listed.
                if (otherPack.assetsDownloaded && myPackType.contains(otherPack)) { myPackType.get(myPackType.indexOf(otherPack)).assetsDownloaded = true; }
            }
        }
    }

    /**
     * Returns the first pack, across all types, whose store_id equals sku, or null. sku must not
     * be null, while a null store_id simply fails to match.
     */
    final Pack findPackFromSku(String sku) {
        for (String packType : allPacks.keySet()) {
            for (Pack thisPack : allPacks.get(packType)) {
                if (sku.equals(thisPack.store_id)) {
                    return thisPack;
                }
            }
        }

        return null;
    }

    /**
     * Collects the store_id of every paid pack in map iteration order, keeping duplicate or null
     * ids as they are.
     */
    public List<String> getAllSkus() {
        List<String> skuList = new ArrayList<>();

        for (String packType : allPacks.keySet()) {
            for (Pack thisPack : allPacks.get(packType)) {
                if (thisPack.paid) {
                    skuList.add(thisPack.store_id);
                }
            }
        }

        return skuList;
    }

    protected void reconcileWithStore() {
        // Look up store prices and previous purchases for every paid pack
        final List<String> allSkus = getAllSkus();

        R1PhotoEffectsSDK manager = R1PhotoEffectsSDK.getManager();

        final IabHelper helper = new IabHelper(manager.ApplicationContext, manager.getBillingLicenseKey());
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                try {
                    if (result.isFailure()) {
                        Log.w("R1SDK", "Iab setup not successful");
                        helper.dispose();
                        return;
                    }
                    // Queries the inventory for all paid SKUs at once. An IabException skips the
                    // whole update, leaving every price and purchase unchanged.
                    Inventory inv = helper.queryInventory(true, allSkus);

                    for (String sku : allSkus) {
                        SkuDetails skuDetails = inv.getSkuDetails(sku);
                        Pack thisPack = findPackFromSku(sku);
                        if (thisPack == null) {
                            Log.wtf("R1SDK", "findPackFromSku null for sku " + sku);
                            continue;
                        }
                        // A SKU the store returns no details for leaves that pack's price and
                        // purchase untouched.
                        if (skuDetails == null) {
                            Log.w("R1SDK", "No details for sku " + sku + " pack " + thisPack.name);
                            continue;
                        }
                        thisPack.price = skuDetails.getPrice();
                        // purchase may be null, meaning the inventory holds no purchase for this
                        // SKU.
                        thisPack.purchase = inv.getPurchase(sku);
                        if (thisPack.purchase != null) {
                            Log.d("R1SDK", thisPack.name + " was previously purchased");
                        }
                    }
                } catch (IabException e) {
                }
                // Reached after the loop and after a caught IabException; the failure branch above
                // disposes on its own and returns.
                helper.dispose();
            }
        });

    }
}
