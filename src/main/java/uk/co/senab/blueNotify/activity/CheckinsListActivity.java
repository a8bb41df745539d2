/*
 * Shows the checkins list and, in dual-pane landscape, the selected checkin's post beside it.
 * setRefreshing starts a CheckinsListLoadTask, and deliverCheckins copies the checkins field into
 * the first-pane list fragment. A checkin click either opens the post as a separate dialog
 * activity or places a PostFragment in the second pane, using the same landscape test as
 * applyPaneVisibility. The checkin menu item opens CheckinFragment as a dialog.
 */
package uk.co.senab.blueNotify.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import com.handmark.friendcaster.account.Account2;
import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.fragments.CheckinFragment;
import uk.co.senab.blueNotify.fragments.CheckinsListFragment;
import uk.co.senab.blueNotify.fragments.CheckinsListFragment.OnCheckinClickListener;
import uk.co.senab.blueNotify.fragments.PostFragment;
import uk.co.senab.blueNotify.model.Checkin;
import uk.co.senab.blueNotify.model.Post;

public class CheckinsListActivity extends FPlusActivity implements
        OnCheckinClickListener {

    /**
     * Latest loaded checkins, read by deliverCheckins; assigned outside the methods shown here and
     * null until then.
     */
    List<Checkin> checkins;

    // Hands the loaded checkins to the list pane
    static void deliverCheckins(CheckinsListActivity activity) {
        ((CheckinsListFragment) activity.getFirstPaneFragment()).setCheckins(activity.checkins);
    }

    @Override
    protected final void setupContent(Bundle savedInstanceState,
            Account2 account) {
        setContentView(R.layout.activity_checkins);

        CheckinsListFragment listFrag = (CheckinsListFragment) getFirstPaneFragment();

        listFrag.setDualPane(!isSinglePaneMode());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.places_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.menu_checkin:
                FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
                Fragment prev = getSupportFragmentManager()
                        .findFragmentByTag("checkin");
                // Removing any earlier fragment tagged checkin in the same transaction keeps at
                // most one checkin dialog, and the back stack entry lets Back dismiss it.
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                // Create and show the dialog.
                CheckinFragment frag = new CheckinFragment();
                // show adds the dialog to the transaction and commits it.
                frag.show(ft, "checkin");
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected final Fragment createFragment() {
        return new CheckinsListFragment();
    }

    @Override
    protected final int getTabIndex() {
        return 4;
    }

    @Override
    protected final void applyPaneVisibility(Configuration config) {
        ViewGroup secondPane = (ViewGroup) findViewById(R.id.second_pane);

        if (null != secondPane) {
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                secondPane.setVisibility(View.VISIBLE);
            } else {
                secondPane.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected final void onServiceBound() {
            refreshContent();
    }

    @Override
    public final void onCheckinClick(Checkin checkin) {
        // In single-pane mode or portrait the post opens as its own dialog activity; otherwise it
        // goes in the visible second pane.
        if (isSinglePaneMode() || AppHelper.getOrientation(this) != Configuration.ORIENTATION_LANDSCAPE) {
            startActivity(IntentFactory.postDialogIntent(checkin.getPostId(), false));
        } else {
            PostFragment newFragment = new PostFragment();

            replaceFragment(R.id.second_pane, newFragment, false);

            // Only the post id is passed; the null is cast so that the intended setPost overload
            // is chosen.
            newFragment.setPost((Post) null, checkin.getPostId());
        }
    }

    @Override
    public final void setRefreshing(boolean manualRefresh) {
        // Each call starts a new load task with manualRefresh as its single parameter.
        new CheckinsListLoadTask(this, this).execute(new Boolean[] { manualRefresh });
    }

}
