/*
 * Gives developers a two-item dialog to wipe downloaded effects or to undo in-app purchases.
 * Clearing deletes the contents of the external filter directory, clears ManifestManager's saved
 * preferences and finishes the activity. Resetting chains asynchronous billing calls: setup, then
 * an inventory query, then consumption of each owned purchase whose SKU is in the manifest. It
 * ends by offering to clear downloads as well.
 */
package com.valdedex.effects_sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.valdedex.effects_sdk.playstoreutil.IabHelper;
import com.valdedex.effects_sdk.playstoreutil.IabResult;
import com.valdedex.effects_sdk.playstoreutil.Inventory;
import com.valdedex.effects_sdk.playstoreutil.Purchase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Developer Menu, used to clear downloads and reset purchases
 *
 */
class DeveloperMenu 
{

	/**
	 * Removes everything inside dir, depth first, so each subdirectory is emptied before its own
	 * delete. The directory itself is left in place, and a path that is not a directory is left
	 * alone.
	 */
	private static void deleteDir(File dir) 
	{
        if (dir.isDirectory()) 
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) 
            {
                File temp = new File(dir, children[i]);
                if(temp.isDirectory())
                {
                    deleteDir(temp);
                }
                temp.delete();
            }
        }
	}

    /**
     * first dialog in developer menu
     * Select between reset purchases and clear downloads
     */
    public static void show(final Activity activity)
	{
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    	builder.setTitle("Developer menu");
    	
       	// The order must match the switch below: index 0 clears downloads and index 1 resets
       	// purchases.
       	CharSequence[] items = {"Clear downloads", "Reset purchases"};
       	Log.d("R1SDK", String.format("Developer Menu R1SDK %s", R.string.sdkVersion));
    	
        builder.setItems(items, new DialogInterface.OnClickListener() 
        {
            public final void onClick(DialogInterface dialog, int item) 
            {
            	switch (item)
            	{
            		case 0:
            			clearDownloads(activity);
            			break;
            		case 1:
            			resetPurchases(activity);
            			break;
            	}
            }
        });
    	builder.show();
    }

    static void clearDownloads(Activity activity)
	{
		// Only the directory's contents are deleted; deleteDir keeps the directory itself.
		deleteDir(new File(EffectsAssetManager.EXTERNAL_FILTER_DIR));
		ManifestManager.getInstance().clearSavedPreferences();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Finished deleting");
		builder.show();
		activity.finish();
    }

    static void resetPurchases(final Activity activity)
	{
        //create billing helper
        R1PhotoEffectsSDK manager =  R1PhotoEffectsSDK.getManager();
		final IabHelper billingHelper = new IabHelper(manager.ApplicationContext, manager.getBillingLicenseKey());

        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
        {
            public final void onIabSetupFinished(IabResult iabResult)
			{
                // A failed setup ends the reset silently, with no dialog.
                if(iabResult.isFailure())
                    return;
                billingHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener()
                {
                    public void onQueryInventoryFinished(IabResult iabresult, Inventory inventory)
					{
                        // Collects purchases only for manifest SKUs that the inventory holds;
                        // owned items outside the manifest are left alone.
                        ArrayList<Purchase> consumables = new ArrayList<Purchase>();
                        for (String x : ManifestManager.getInstance().getManifest().getAllSkus())
						{
                            Purchase p = inventory.getPurchase(x);
                            if(p != null)
                                consumables.add(p);
                        }
                        // The helper is disposed only once the whole batch of consumes has
                        // reported back, inside this callback.
                        billingHelper.consumeAsync(consumables, new IabHelper.OnConsumeMultiFinishedListener()
                        {
                            @Override
                            public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results)
							{
								billingHelper.dispose();
								
				            	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				            	builder.setTitle("Purchases reset");
								builder.setMessage("You may want to clear downloads as well");
								
								// Lets the user follow the reset with clearDownloads, which also
								// finishes the activity.
								builder.setPositiveButton("Clear Downloads", new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which) 
									{
										DeveloperMenu.clearDownloads(activity);
									}
			
								});
								builder.show();
                            }

                        });
                    }
                });
            }
        });
    }
}
