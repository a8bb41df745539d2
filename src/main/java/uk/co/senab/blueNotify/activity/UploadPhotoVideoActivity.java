/*
 * Hosts an UploadMediaFragment in the content pane and forwards incoming intents to it.
 * handleIntent relies on initViews having run first, because mediaFragment is set only there.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Intent;
import android.os.Bundle;

import com.valdedex.effects_sdk.R1PhotoEffectsSDK;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.fragments.UploadMediaFragment;
import com.handmark.friendcaster.account.Account2;

public class UploadPhotoVideoActivity extends FPlusDialogFragmentActivity {

	private UploadMediaFragment mediaFragment;
	
	public UploadPhotoVideoActivity() {
		noTitle = true;
	}

	@Override
	protected final void setupContent(Bundle savedInstanceState, Account2 activeAccount) {
		super.setupContent(savedInstanceState, activeAccount);

		// The photo effects SDK is enabled only on Gingerbread or newer.
		if (AppHelper.isGingerbreadOrNewer()) {
			R1PhotoEffectsSDK.getManager().enable(this, "YOUR_R1_API_KEY", "");
		}
	}

	@Override
	public final void setRefreshing(boolean refreshing) {
		// We're not refreshing
	}

	@Override
	protected final void initViews() {
		mediaFragment = new UploadMediaFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.content_pane, mediaFragment).commitAllowingStateLoss();
	}

	@Override
	protected final void handleIntent(Intent intent) {
		mediaFragment.handleIncomingIntent(intent);
	}

}
