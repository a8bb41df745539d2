/*
 * Shows checkins both as a list and on a map. In single-pane mode, setupContent builds a pager
 * with swiping turned off and two action bar tabs, list and map, through ActionBarTabPagerAdapter.
 * Otherwise createFirstPaneFragment and createSecondPaneFragment supply the two panes.
 * deliverCheckins sends the checkins field to whichever fragments exist, choosing the path by
 * whether pagerAdapter was created. A list click passes the checkin to the map's showCheckin in
 * dual-pane mode or opens its post otherwise, and a map click opens the post at that position.
 */
package uk.co.senab.blueNotify.activity;

import android.support.v4.app.ActionBar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.view.View;

import java.util.List;

import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.fragments.CheckinFragment;
import uk.co.senab.blueNotify.fragments.CheckinMapFragment;
import uk.co.senab.blueNotify.fragments.CheckinMapFragment.OnMapItemClickListener;
import uk.co.senab.blueNotify.fragments.CheckinsListFragment;
import uk.co.senab.blueNotify.fragments.CheckinsListFragment.OnCheckinClickListener;
import uk.co.senab.blueNotify.fragments.listeners.ActionBarTabPagerAdapter;
import uk.co.senab.blueNotify.model.Checkin;
import uk.co.senab.blueNotify.views.FPlusViewPager;

public class CheckinsMapActivity extends FPlusMapActivity implements OnMapItemClickListener,
        OnCheckinClickListener {

    /**
     * The same list goes to both fragments, so a map position indexes straight into it.
     */
    List<Checkin> checkins;
    /**
     * Created only in single-pane mode; when it is null, deliverCheckins falls back to the two
     * pane fragments.
     */
    ActionBarTabPagerAdapter pagerAdapter;

    // Hands the loaded checkins to the list and map panes
    static void deliverCheckins(CheckinsMapActivity activity) {
        if (activity.pagerAdapter != null) {
            int count = activity.pagerAdapter.getCount();
            // Each pager item gets the data its type needs: the list fragment through setCheckins,
            // the map fragment through showCheckins.
            for (int i = 0; i < count; i++) {
                Fragment item = activity.pagerAdapter.getItem(i);
                if (item instanceof CheckinsListFragment) {
                    ((CheckinsListFragment) item).setCheckins(activity.checkins);
                } else if (item instanceof CheckinMapFragment) {
                    ((CheckinMapFragment) item).showCheckins(activity.checkins);
                }
            }
        } else {
            ((CheckinsListFragment) activity.getFirstPaneFragment()).setCheckins(activity.checkins);
            ((CheckinMapFragment) activity.getSecondPaneFragment()).showCheckins(activity.checkins);
        }
    }

    @Override
    protected final void setupContent() {
        setContentView(R.layout.activity_checkins_map);

        if (isSinglePaneMode()) {
            FPlusViewPager pager = (FPlusViewPager) findViewById(R.id.view_pager);
            // Swiping is off, so pages change only through the action bar tabs.
            pager.setDisableSwiping(true);

            findViewById(R.id.titles).setVisibility(View.GONE);

            ActionBar actionBar = getSupportActionBar();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            // Clearing first keeps a repeated setup from adding the two tabs again.
            actionBar.removeAllTabs();

            pagerAdapter = new ActionBarTabPagerAdapter(getSupportFragmentManager(), actionBar, pager);
            // The list tab reuses createFirstPaneFragment, which sets dual-pane to false in this
            // mode.
            pagerAdapter.addTab(
                    actionBar.newTab().setText(R.string.list).setTag(0), createFirstPaneFragment(), true);
            pagerAdapter.addTab(
                    actionBar.newTab().setText(R.string.map).setTag(1),
                    new CheckinMapFragment(), false);
        }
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
                if (prev != null) {
                    ft.remove(prev);
                }
                // Any earlier checkin dialog is removed in the same transaction, and the back
                // stack entry lets Back close the new one.
                ft.addToBackStack(null);

                // Create and show the dialog.
                CheckinFragment frag = new CheckinFragment();
                frag.show(ft, "checkin");
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected final Fragment createFirstPaneFragment() {
        CheckinsListFragment fragment = new CheckinsListFragment();
        fragment.setDualPane(!isSinglePaneMode());

        return fragment;
    }

    @Override
    protected final Fragment createSecondPaneFragment() {
        return new CheckinMapFragment();
    }

    @Override
    protected final void onServiceBound() {
            refreshContent();
    }

    @Override
    public final void setRefreshing(boolean manualRefresh) {
        new CheckinsMapLoadTask(this, this).execute(new Boolean[] { manualRefresh });
    }

    private void openCheckin(final Checkin checkin) {
        startActivity(IntentFactory.postDialogIntent(checkin.getPostId(), false));
    }

    @Override
    public final void onCheckinClick(Checkin checkin) {
        if (!isSinglePaneMode()) {
            CheckinMapFragment mapFrag = (CheckinMapFragment) getSecondPaneFragment();
            // The map pane may not exist yet, so a missing one is skipped.
            if (null != mapFrag) {
                mapFrag.showCheckin(checkin);
            }
        } else {
            openCheckin(checkin);
        }
    }

    @Override
    public final void onMapItemClick(int position) {
        // position must be a valid index into checkins, which holds the list last delivered.
        openCheckin(checkins.get(position));
    }

}
