/*
 * Shows a screen of promoted apps inside the shared tabbed activity frame, on large screens only.
 * It overrides FPlusActivity hooks: createFragment supplies the content fragment, getTabIndex
 * picks the tab, setupContent builds the layout or closes the activity, and applyPaneVisibility
 * shows or hides a second pane according to orientation. The options menu is trimmed of entries
 * that do not apply here.
 */
package uk.co.senab.blueNotify.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.seldania.sdk.SeldaNia;
import com.seldania.sdk.StoreType;
import com.handmark.friendcaster.account.Account2;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.fragments.TopAppsFragment;

public class TopAppsActivity extends FPlusActivity {

    @Override
    protected final Fragment createFragment() {
        return new TopAppsFragment();
    }

    @Override
    protected final int getTabIndex() {
        return 11;
    }

    @Override
    protected final void setupContent(Bundle savedInstanceState, Account2 account) {
        // On a small screen the activity finishes at once, so no layout is set and the SDK is not
        // initialized.
        boolean tablet = AppHelper.isLargeScreen(this);

        if (!tablet) {
            finish();
        } else {

            // Initialization is skipped when the SDK already reports itself initialized, for
            // example when the activity is created again.
            if (AppHelper.isLargeScreen(this) && !SeldaNia.isInitialized()) {
                SeldaNia.initWithAppId("YOUR_SELDANIA_APP_ID",
                        StoreType.GOOGLE_PLAY, this);
            }

            setContentView(R.layout.activity_top_apps);
            setProgressBarIndeterminateVisibility(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Drops the post and refresh entries from the menu the superclass built.
        menu.removeItem(R.id.menu_post);
        menu.removeItem(R.id.menu_refresh);

        return true;
    }

    @Override
    protected final void applyPaneVisibility(Configuration config) {
        // The second pane may be absent from the layout, hence the null check. When present, it is
        // visible only in landscape.
        ViewGroup secondPane = (ViewGroup) findViewById(R.id.second_pane);
        if (secondPane != null) {
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                secondPane.setVisibility(View.VISIBLE);
            } else {
                secondPane.setVisibility(View.GONE);
            }
        }
    }
}
