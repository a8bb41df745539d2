/*
 * Shows one pack's store page. onCreate looks up the pack from the intent's pack id, fills in
 * name, description, thumbnail and price, and loads the pack's showcase page in a web view.
 * Tapping buy either starts an in-app purchase through a new IabHelper or returns at once with
 * RESULT_OK and the original intent. The billing result comes back through onActivityResult, which
 * offers it to the helper first.
 */
package com.valdedex.effects_sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdedex.effects_sdk.playstoreutil.IabHelper;

import java.io.File;

/**
 * Store screen for a single pack: shows its details and lets the user buy or download it.
 */
public class EffectsStoreActivity extends Activity {

    /**
     * Intent extra key carrying the id of the pack to show.
     */
    protected static final String EXTRA_PACK_ID = "extra_pack_id";

    Pack mPack;
    Button mBuyButton;
    /**
     * Assigned only in launchPurchaseFlow and disposed by the purchase result listener.
     */
    IabHelper mHelper;

    /**
     * Matches the request code the setup listener passes to launchPurchaseFlow.
     */
    private final int PURCHASE_REQUEST_CODE = 291;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.store);

        mBuyButton = (Button) findViewById(R.id.buy);

        WebView wv = (WebView) findViewById(R.id.sticker_pack_view);

        wv.setWebViewClient(new EffectsStoreActivity$EffectsWebViewClient(this));

        ImageView thumbView = (ImageView) findViewById(R.id.sticker_thumb);
        TextView descTextView = (TextView) findViewById(R.id.sticker_description);
        TextView stickerName = (TextView) findViewById(R.id.sticker_name);
        String packId = getIntent().getStringExtra(EXTRA_PACK_ID);

        mPack = ManifestManager.getInstance().getPackById(packId);

        mBuyButton.setOnClickListener(new EffectsStoreActivity$1(this));

        // The price replaces the button text only for a paid, unpurchased pack whose price is
        // known. Otherwise the layout's text stays.
        if (mPack.paid && mPack.purchase == null && mPack.price != null) {
            // Set the text of buy button to the price value instead of just
            // buy.
            mBuyButton.setText(mPack.price);
        }

        stickerName.setText(mPack.name);
        descTextView.setText(mPack.description);

        File assetFile = EffectsAssetManager.getInstance().assetFileFromUri(mPack, Uri.parse(mPack.thumb));
        String imagePath = assetFile.getAbsolutePath();
        Bitmap image = BitmapFactory.decodeFile(imagePath);

        thumbView.setImageBitmap(image);

        String url = R1Net.getInstance().getUrl(mPack.showcase);

        // Set the web view URL
        wv.loadUrl(url);
    }

    protected void finishAndFlagDownload() {
        // The original intent is returned as result data, so the caller gets its pack id extra
        // back.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    void launchPurchaseFlow() {

        R1PhotoEffectsSDK manager = R1PhotoEffectsSDK.getManager();

        mHelper = new IabHelper(manager.ApplicationContext, manager.getBillingLicenseKey());

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new EffectsStoreActivity$2(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the helper does not claim go to the default handling.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
