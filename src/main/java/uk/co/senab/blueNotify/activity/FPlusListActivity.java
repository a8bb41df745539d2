/*
 * Base screen for pull-to-refresh lists of serializable items. Subclasses supply fetchItems and
 * setupAdapter, and their adapters extend FPlusListAdapter and read the activity's items list
 * directly. Because of that, items and the adapter are set up together, either fresh in onCreate
 * or from the saved bundle in onRestoreInstanceState. A refresh starts either from a pull, which
 * sets refreshRequested, or from startRefresh, which also plays the shake animation. setLoading
 * switches the loading header and ends the pull animation, and the shake listener is registered in
 * onResume and removed in onPause.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.views.PullToRefreshListView;

public abstract class FPlusListActivity<E extends Serializable> extends FPlusActivity {
    private AdapterView.OnItemClickListener itemClickListener = new ListItemClickListener(this);
    PullToRefreshListView listView;
    protected List<E> items;
    /**
     * Set only by the pull-to-refresh handler and cleared when loading finishes. While it is true,
     * setLoading does not show the loading header.
     */
    boolean refreshRequested = false;
    private ViewGroup loadingHeader;
    /**
     * Read once in onCreate. sensorManager, shakeListener and shakeAnimation are created only when
     * it is true, and onPause and onResume check it before using them.
     */
    private boolean shakeRefresh;
    private SensorManager sensorManager;
    private SensorEventListener shakeListener = null;
    private Animation shakeAnimation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarContentView(R.layout.list_activity);

        listView = (PullToRefreshListView)findViewById(android.R.id.list);
        listView.setEmptyView(findViewById(android.R.id.empty));
        listView.setOnItemClickListener(itemClickListener);

        listView.setOnRefreshListener(new FPlusListActivity$2(this));

        getActionBarView().setOnClickListener(new FPlusListActivity$1(this));

        // Subclass hook, empty here. It runs after the list and its listeners are wired and before
        // the loading header is looked up.
        initHeader();

        loadingHeader = (ViewGroup)findViewById(R.id.loading_header);
        if (loadingHeader != null) {
            loadingHeader.setVisibility(View.GONE);
        }

        // On a restore, items and the adapter are set by onRestoreInstanceState instead, which the
        // platform calls after onCreate.
        if (savedInstanceState == null) {
            // Initialise and setup empty list
            items = new ArrayList<E>();
            setupAdapter();
        }

        // Shake refresh defaults to on when the preference was never set.
        shakeRefresh = prefs.getBoolean("pref_shake_refresh", true);
        if (shakeRefresh) {
            sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
            shakeListener = new ShakeListener(this);
            shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_left_to_right);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        AppHelper.logWithTime("Restoring Items");
        // Items must be restored before setupAdapter, since the adapter reads this list.
        // list_position is reapplied once the adapter is in place.
        items = (List<E>)savedInstanceState.getSerializable("items");
        AppHelper.logWithTime("Saving List Position");
        setupAdapter();
        getListView().setSelection(savedInstanceState.getInt("list_position"));
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        AppHelper.logWithTime("Saving Items");
        savedInstanceState.putSerializable("items", (Serializable)items);
        // Stored under the key that onRestoreInstanceState reads back.
        savedInstanceState.putInt("list_position", getListView().getSelectedItemPosition());
    }

    /**
     * When done is true, this ends the pull animation, clears refreshRequested and hides the
     * header. When done is false, it shows the header only for loads that were not started by a
     * pull.
     */
    @Override
    protected final void setLoading(boolean done) {
        super.setLoading(done);
        if (done) {
            getListView().onRefreshComplete();
            refreshRequested = false;

            // Hide the loading header
            loadingHeader.setVisibility(View.GONE);
        } else {
            if (!refreshRequested) {
                loadingHeader.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void initHeader() {
    }

    protected final void cancelRefresh() {
        // Disables pull-to-refresh only when it is currently enabled, so repeated calls change
        // nothing further.
        if (listView.isPullToRefreshEnabled()) {
            listView.disablePullToRefresh();
        }
    }

    protected abstract void setupAdapter();

    protected void onListItemClick(ListView l, int position) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops accelerometer updates while paused. sensorManager exists only when shakeRefresh is
        // true, hence the check.
        if (shakeRefresh)
            sensorManager.unregisterListener(shakeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shakeRefresh)
            sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Plays the shake animation on the list, then calls fetchItems with force set to true, the
     * same as a pull does.
     */
    protected final void startRefresh() {
        getListView().startAnimation(shakeAnimation);
        fetchItems(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every start. Pull-to-refresh is disabled when pref_pull_refresh is off.
        if (!prefs.getBoolean("pref_pull_refresh", true)) {
            cancelRefresh();
        }
    }

    /**
     * Ignores a null adapter or a list that has not been found yet. The header position is reset
     * after every adapter swap, under the activity's lock.
     */
    protected final void setListAdapter(ListAdapter adapter) {
        if (listView != null && adapter != null) {
            synchronized (this) {
                listView.setAdapter(adapter);
                listView.resetHeaderPosition();
            }
        }
    }

    /**
     * ensureLayout sets the content view and looks up the list if listView is still null, so
     * callers get the list even before onCreate has found it.
     */
    public final PullToRefreshListView getListView() {
        ensureLayout();
        return listView;
    }

    // GreenDroid's: the list's layout is set before the list is asked for
    private void ensureLayout() {
        if (listView == null) {
            setActionBarContentView(R.layout.list_activity);
            listView = (PullToRefreshListView) findViewById(android.R.id.list);
        }
    }

    /**
     * Base adapter over the activity's items list. The count is 0 and entries are null while items
     * is null, and each row's id is its position. hiResDisplay is read from preferences once, when
     * the adapter is built, so a changed preference takes effect only with a new adapter.
     */
    public abstract static class FPlusListAdapter extends BaseAdapter {

        private FPlusListActivity activity;
        protected final boolean hiResDisplay;

        protected FPlusListAdapter(FPlusListActivity activity) {
    	this.activity = activity;
    	hiResDisplay = activity.prefs.getBoolean("hi_res_display", false);
        }

        @Override
        public Object getItem(int position) {
    	return getEntry(position);
        }

        @Override
        public long getItemId(int position) {
    	return position;
        }

        @Override
        public int getCount() {
    	return activity.items != null ? activity.items.size() : 0;
        }

        public Serializable getEntry(int position) {
    	// The cast holds because E extends Serializable. position must be inside the list, or
    	// List.get throws.
    	return activity.items != null ? (Serializable) activity.items.get(position) : null;
        }
    }
}
