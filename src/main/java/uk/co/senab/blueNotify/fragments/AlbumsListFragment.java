/*
 * Lists albums for one user or, when no user is set, for the current account. It then shows a
 * recent-albums section above a "your albums" section, joined by a MergeAdapter. loadData asks the
 * service for both lists. The callbacks deliver them to setAlbums and setRecentAlbums, which keep
 * only albums with a positive count and refresh the matching adapter. Album taps in either section
 * reach the attached activity through onItemSelected.
 */
package uk.co.senab.blueNotify.fragments;

import android.os.Bundle;
import android.support.v4.app.SupportActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.commonsware.cwac.merge.MergeAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.Album;

public class AlbumsListFragment extends FPlusListFragment<Album> {

    public interface OnAlbumClickListener {
        public abstract void onAlbumClick(Album album);
    }

    private OnAlbumClickListener listener;

    private FPlusListFragment<Album>.FPlusListAdapter albumAdapter, recentAdapter;

    private View loadingView;

    ArrayList<Album> albums = new ArrayList<Album>();

    private String userId = null;

    @Override
    public final void onItemSelected(Serializable item) {
        Album album = (Album) item;
        notifyAlbumClicked(album);
    }

    @Override
    public void onAttach(SupportActivity activity) {
        super.onAttach(activity);

        try {
            // Activities that do not implement the click interface leave listener null, and taps
            // are then ignored.
            this.listener = (OnAlbumClickListener) activity;
        } catch (ClassCastException e) { }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        keepServiceBound();
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Check for the userId
            this.userId = savedInstanceState.getString("uid");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Now the userId
        outState.putString("uid", userId);
    }

    /**
     * Reload runs only when the service is bound and the new ID is non-null; setting null just
     * stores it.
     */
    public final void setUserId(String userId) {
        this.userId = userId;

        if (getService() != null && this.userId != null) {
            reload();
        }
    }

    /**
     * getService is dereferenced without a check, so this must only run while the service is
     * bound.
     */
    @Override
    public final void loadData(boolean refresh) {

        // Start a load with the forced param
        getService().loadAlbums(userId, refresh, new AlbumsListCallback(AlbumsListFragment.this));

        // The recent albums request is made only in the no-user view, which is the only view that
        // has a recent section.
        if (userId == null) {
            getService().loadAllAlbums(new AlbumsRefreshCallback(AlbumsListFragment.this));
        }

    }

    final void setRecentLoading(boolean show) {
        if (loadingView != null) {
            loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Results arriving after the fragment is detached, or null results, are dropped. Albums with a
     * count of zero or less are filtered out, and the loading row is hidden once data arrives.
     */
    final void setRecentAlbums(List<Album> albums) {
        if (albums != null && isAdded()) {
            this.albums.clear();
            for (Album album : albums) {
                if (album.getFbCount() > 0) {
                    this.albums.add(album);
                }
            }
            setRecentLoading(false);
            recentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the main list in place, so the adapter that wraps items sees the new content, again
     * keeping only albums with a positive count.
     */
    final void setAlbums(List<Album> albums) {
        if (albums != null && isAdded()) {
            items.clear();
            for (Album album : albums) {
                if (album.getFbCount() > 0) {
                    items.add(album);
                }
            }
            albumAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected final void createAdapter() {
        albumAdapter = new AlbumsListFragment$1(this);

        // The recent section is decided when the adapter is created; a later setUserId does not
        // add or remove it.
        if (userId == null) {
            recentAdapter = new AlbumsListFragment$2(this);
        }

        MergeAdapter wrapper = new MergeAdapter();
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Order matters in the merged list: recent header, loading row, recent albums, then the
        // optional "your albums" header and the main albums.
        if (recentAdapter != null) {
            // Setup the Recent Updates list
            View v = inflater.inflate(R.layout.fragment_header, null);
            TextView tv = (TextView) v.findViewById(R.id.fragment_header_title);
            tv.setText(R.string.friends_recent_albums);
            v.setVisibility(View.VISIBLE);
            // Passing false adds the view as not enabled, so headers and the loading row cannot be
            // tapped as list items.
            wrapper.addView(v, false);

            // Now setup the ListView loading view
            v = inflater.inflate(R.layout.loading, null);
            loadingView = v.findViewById(R.id.loading_layout);
            // The loading row starts hidden, and setRecentLoading toggles it while recent albums
            // load.
            setRecentLoading(false);
            wrapper.addView(v, false);

            // Now we add the Recent Updates list
            wrapper.addAdapter(recentAdapter);
        }

        // The "your albums" header is needed to separate the two sections, and otherwise appears
        // only when the base fragment asks for a header.
        if (recentAdapter != null || getHeaderVisible()) {
            View v = inflater.inflate(R.layout.fragment_header, null);
            TextView tv = (TextView) v.findViewById(R.id.fragment_header_title);
            tv.setText(R.string.your_albums);
            v.setVisibility(View.VISIBLE);
            wrapper.addView(v, false);
        }

        wrapper.addAdapter(albumAdapter);

        setAdapter(wrapper);
    }

    private void notifyAlbumClicked(Album album) {
        if (listener != null) {
            listener.onAlbumClick(album);
        }
    }

}
