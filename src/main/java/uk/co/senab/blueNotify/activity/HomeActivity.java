package uk.co.senab.blueNotify.activity;

import android.content.Intent;
import android.os.Bundle;

import com.handmark.friendcaster.account.Account2;

import uk.co.senab.blueNotify.IntentFactory;

/**
 * The launcher: without a logged-in account it sends the user to log in (FPlusActivity does); otherwise it opens
 * the dashboard, the icon grid on phones and the news feed with its side navigation on large screens.
 */
public class HomeActivity extends FPlusActivity {

	@Override
	protected final void setupContent(Bundle savedInstanceState, Account2 account) {
		Intent intent;
		// Phones get the icon dashboard and start the refresh here; large screens open the news
		// feed marked STARTUP.
		if (isSinglePaneMode()) {
			intent = new Intent(this, PhonesHomeActivity.class);
			startupRefresh();
		} else {
			intent = IntentFactory.streamIntent(true);
			intent.putExtra("STARTUP", true);
		}
		startActivity(intent);
		// Finished so Back from the next screen doesn't return to this screen, which has no
		// content.
		finish();
	}
}
