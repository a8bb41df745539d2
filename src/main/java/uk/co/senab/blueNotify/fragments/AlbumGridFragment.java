/*
 * Shows a photo grid fed by one of three sources: an album, a user or a group. Each setter stores
 * its ID, clears the other IDs, the owner and lastUpdated, then reloads if the service is bound.
 * loadData checks the IDs in order and starts the matching load task. A load-more listener fetches
 * further album pages into the shared items list, and addUniquePhotos merges them in.
 */
package uk.co.senab.blueNotify.fragments;

import android.os.Bundle;
import android.support.v4.app.SupportActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.fragments.listeners.ItemListener;
import uk.co.senab.blueNotify.model.Photo;

public class AlbumGridFragment extends FPlusGridFragment<Photo> {

    public interface OnAlbumPhotoClickListener {
        public abstract void onPhotoClick(List<Photo> list, String s, String s1, int i);
    }

    private OnAlbumPhotoClickListener listener;

    ItemListener<Photo> clickHandler;

    /**
     * After any setter call at most one of albumId, userId and groupId is non-null; after a state
     * restore in onCreate all three may be set, and albumId then wins in loadData.
     */
    String albumId;
    String userId;
    String groupId;
    String ownerId;

    RelativeLayout loadingView;

    ArrayAdapter<Photo> adapter;

    Date lastUpdated;

    @Override
    public void onAttach(SupportActivity activity) {
        super.onAttach(activity);

        try {
            // If the activity does not implement the interface the cast fails quietly and listener
            // stays null, so clicks fall through to clickHandler.
            this.listener = (OnAlbumPhotoClickListener) activity;
        } catch (ClassCastException e) { }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ownerId is not part of the saved state, so after a restore it stays null until something
        // sets it again.
        if (savedInstanceState != null) {
            this.albumId = savedInstanceState.getString("aid");
            this.userId = savedInstanceState.getString("uid");
            this.groupId = savedInstanceState.getString("gid");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("aid", this.albumId);
        outState.putString("uid", this.userId);
        outState.putString("gid", this.groupId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setEmptyTextId(R.string.photos);

        // The load-more listener only fires a task when albumId and ownerId are set and at least
        // 50 items are already shown.
        setLoadMoreListener(new AlbumGridFragment$1(this));
    }

    @Override
    protected final void onItemClick(AdapterView<?> parent, View v, int position) {
        // The activity listener takes precedence and gets the whole list plus the position;
        // clickHandler is used only when no listener is attached.
        if (listener != null) {
            listener.onPhotoClick(this.items, this.albumId, this.ownerId, position);
        } else if (this.clickHandler != null) {
            Photo p = (Photo) parent.getItemAtPosition(position);
            this.clickHandler.onItem(p);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        loadingView = (RelativeLayout) v.findViewById(R.id.loading);
        // The loading row starts hidden; the load-more listener makes it visible while another
        // page is fetched.
        loadingView.setVisibility(View.GONE);

        return v;
    }

    public final void setUserId(String id) {
        this.userId = id;
        this.albumId = null;
        this.groupId = null;
        this.ownerId = null;
        this.lastUpdated = null;

        if (getService() != null) {
            reload();
        }
    }

    public final void setAlbumId(String id) {
        this.albumId = id;
        this.userId = null;
        this.groupId = null;
        this.ownerId = null;
        this.lastUpdated = null;

        // Only the album setter empties the current items, refreshes the adapter and blanks the
        // empty text before reloading, so old photos are not shown under the new album.
        if (getService() != null) {
            items.clear();
            adapter.notifyDataSetChanged();
            setEmptyText((CharSequence) "");
            reload();
        }
    }

    public final void setGroupId(String id) {
        this.groupId = id;
        this.userId = null;
        this.albumId = null;
        this.ownerId = null;
        this.lastUpdated = null;

        if (getService() != null) {
            reload();
        }
    }

    /**
     * New photos are merged only in album mode; otherwise the call does nothing. The map is built
     * once from the existing items, so for items {1,2} and new {2,3} only 3 is added, while two
     * new photos sharing an ID would both be added.
     */
    public final void addUniquePhotos(List<Photo> newPhotos) {
        if (this.albumId != null) {
            Map<String, Photo> ids = new HashMap<String, Photo>();

            // Create a mapping of Photo ID to Photo object
            for (Photo photo : items) {
                ids.put(photo.getId(), photo);
            }

            // Now for each new photo, check if it's already present
            for (Photo np : newPhotos) {
                if (!ids.containsKey(np.getId())) {
                    items.add(np);
                }
            }
        }
    }

    @Override
    protected final void createAdapter() {
        // The adapter wraps the items list itself, so changes to items show after
        // notifyDataSetChanged.
        adapter = new AlbumGridFragment$2(this, getActivity(), items);

        getGridView().setAdapter(adapter);
    }

    @Override
    public final void loadData(boolean forward) {

        // Only the first non-null ID is used; with none set, no load starts.
        if (albumId != null) {
            // We're doing an album photo load, so start the loader
            new AlbumLoadTask(this, getActivity()).execute(forward);

        } else if (userId != null) {
            // We're doing a photo load for the userId
            new AlbumPhotosTask2(this, getActivity()).execute(forward);

        } else if (groupId != null) {

            // We're doing a group photo load
            new AlbumGridLoadTask(this, getActivity()).execute(forward);

        }
    }

}
