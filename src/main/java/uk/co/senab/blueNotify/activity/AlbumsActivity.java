/*
 * Hosts the album browser: an AlbumsListFragment in the first pane, and an AlbumGridFragment for
 * the chosen album, either in the second pane or pushed over the list. Album clicks come back
 * through onAlbumClick, which picks the grid's place from pane mode and orientation. Photo clicks
 * come back through onPhotoClick, which hands the photo list and position to PhotoActivity.
 * applyPaneVisibility shows the second pane only in landscape, the same condition onAlbumClick
 * uses to place the grid there.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.List;

import com.handmark.friendcaster.account.Account2;
import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.fragments.AlbumGridFragment;
import uk.co.senab.blueNotify.fragments.AlbumGridFragment.OnAlbumPhotoClickListener;
import uk.co.senab.blueNotify.fragments.AlbumsListFragment;
import uk.co.senab.blueNotify.fragments.AlbumsListFragment.OnAlbumClickListener;
import uk.co.senab.blueNotify.model.Album;
import uk.co.senab.blueNotify.model.Photo;

public class AlbumsActivity extends FPlusActivity implements OnAlbumPhotoClickListener,
        OnAlbumClickListener {

    @Override
    protected final void setupContent(Bundle savedInstanceState,
            Account2 account) {
        setContentView(R.layout.activity_album);

        Fragment listFrag = getFirstPaneFragment();
        AlbumsListFragment albumsFrag;
        // When a pushed grid occupies the first pane, popping the back stack synchronously brings
        // the list back, and the cast below assumes it does.
        if (listFrag instanceof AlbumGridFragment) {
            FragmentManager fm = getSupportFragmentManager();
            fm.popBackStackImmediate();
            albumsFrag = (AlbumsListFragment) getFirstPaneFragment();
        } else {
            albumsFrag = (AlbumsListFragment) listFrag;
        }
        // The String cast only selects which setUserId overload receives the null.
        albumsFrag.setUserId((String) null);
        albumsFrag.setDualPane(!isSinglePaneMode());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Drops the post item from whatever the base menu inflated; returning true keeps the menu
        // shown.
        menu.removeItem(R.id.menu_post);
        return true;
    }

    @Override
    protected final Fragment createFragment() {
        return new AlbumsListFragment();
    }

    @Override
    protected final int getTabIndex() {
        return 10;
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
    public final void onPhotoClick(List<Photo> photos, String albumId, String selfLink, int pos) {
        Intent mIntent = new Intent(this, PhotoActivity.class);
        // The cast picks the Serializable overload of putExtra, so the list passed in must be
        // Serializable at runtime or this line throws ClassCastException.
        mIntent.putExtra("extra_album", (Serializable) photos);
        mIntent.putExtra("extra_photo_pos", pos);
        mIntent.putExtra("extra_album_id", albumId);
        mIntent.putExtra("extra_after", selfLink);
        startActivity(mIntent);
    }

    @Override
    public final void onAlbumClick(Album album) {
        FragmentManager fm = getSupportFragmentManager();

        AlbumGridFragment fragment;

        // Dual-pane in landscape is exactly when the second pane is visible, so only then does the
        // grid go there.
        if (!isSinglePaneMode() && AppHelper.getOrientation(this) == Configuration.ORIENTATION_LANDSCAPE) {
            fragment = (AlbumGridFragment) fm.findFragmentById(R.id.second_pane);

            // An existing grid is reused, so later clicks only change its album id.
            if (null == fragment) {
                fragment = new AlbumGridFragment();
                fm.beginTransaction().add(R.id.second_pane, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN) .commitAllowingStateLoss();
            }
        } else {
            fragment = new AlbumGridFragment();
            showFragment(fragment, true);
        }

        fragment.setAlbumId(album.getId());
    }
}
