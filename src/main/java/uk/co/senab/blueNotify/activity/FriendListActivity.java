/*
 * Friends screen shown as a grid of pictures and names, with a filter box above it. onCreate wires
 * a tap to open a profile, a long press to the favourite and remove options, and text changes to
 * the adapter's filter. fetchItems starts a FriendsLoader, setupAdapter builds the adapter over
 * users, and setLoading shows or hides the loading header while a load runs.
 */
package uk.co.senab.blueNotify.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;

import java.util.List;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.User;

public class FriendListActivity extends FPlusActivity {
    /**
     * Package-private so the grid adapter can read it for each cell.
     */
    boolean hiResDisplay;
    protected GridView gridView;
    protected ArrayAdapter<User> adapter;
    protected List<User> users;

    private EditText filterEdit;
    private ViewGroup loadingHeader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarContentView(R.layout.grid_activity);
        setTitle(getTitle());

        hiResDisplay = prefs.getBoolean("hi_res_display", false);

        // 4 is the id that onHandleActionBarItemClick matches.
        addActionBarItem(greendroid.widget.h.Search, 4);

        gridView = (GridView)findViewById(R.id.gridview);
        gridView.setOnItemClickListener(new FriendListActivity$1(this));
        gridView.setLongClickable(true);
        gridView.setOnItemLongClickListener(new FriendListActivity$2(this));

        loadingHeader = (ViewGroup)findViewById(R.id.loading_header);
        if (loadingHeader != null) {
            loadingHeader.setVisibility(View.GONE);
        }

        filterEdit = (EditText)findViewById(R.id.filter);
        filterEdit.addTextChangedListener(new FriendListActivity$3(this));
        filterEdit.setVisibility(View.VISIBLE);
    }

    @Override
    public final boolean onHandleActionBarItemClick(greendroid.widget.v item, int position) {
        super.onHandleActionBarItemClick(item, position);
        boolean done = true;
	// Returns true only for item 4, after asking for the search screen. Every other item returns
	// false.
	switch (item.g()) {
            case 4: // Search
                onSearchRequested();
	        break;

            default:
                done = false;
   	}
        return done;
    }

    /**
     * The tapped position must hold a User. Its id opens the profile with the same false flag the
     * attendee list uses.
     */
    protected void onItemClicked(AdapterView<?> parent, View view, int position) {
        Object item = parent.getItemAtPosition(position);
        startActivity(IntentFactory.profileIntent(((User) item).getId(), false));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected final void setLoading(boolean done) {
        super.setLoading(done);
        // When done is true the loading header is hidden, and when it is false the header is
        // shown. With no pull refresh on this screen, every load shows the header.
        if (done) {
            // Hide the loading header
            loadingHeader.setVisibility(View.GONE);
        } else {
            loadingHeader.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected final void fetchItems(boolean force) {
        AppHelper.logWithTime("Refreshing Friends");
        // The force flag is passed straight to the loader.
        new FriendsLoader(this, this).execute(force);
    }

    /**
     * users must be set before this runs. The adapter field is always replaced, so the filter box
     * uses the new one. The grid only receives it when there is at least one user; with none, the
     * grid keeps any earlier adapter.
     */
    protected void setupAdapter() {
        adapter = new FriendListActivity$4(this, this, users);
        if (users.size() > 0) {
            gridView.setAdapter(adapter);
        }
    }
}
