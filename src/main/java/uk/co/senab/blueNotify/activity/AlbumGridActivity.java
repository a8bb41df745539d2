/*
 * Shows an album's photos as a grid of thumbnails and opens a tapped photo in ViewPhotoActivity.
 * onCreate either restores a saved Album or reads the album and user ids from the launching URI.
 * fetchItems then starts the album-photo task when an album id is set, or the user-albums task
 * when only a user id is set. populateGrid and the click handler both read album first and fall
 * back to photos, so the position sent on a tap indexes the same list the grid shows.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.io.Serializable;
import java.util.List;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.Album;
import uk.co.senab.blueNotify.model.Photo;
import uk.co.senab.blueNotify.views.TouchWebImageView;

public class AlbumGridActivity extends FPlusActivity {

	GridView gridView;
	
	private ViewGroup loadingHeader;

	/**
	 * Taken from the launching URI's id and uid query parameters; when a saved album is restored,
	 * only albumId is set, from that album, and userId stays null.
	 */
	String albumId, userId;
	
	Album album;

	/**
	 * Used only while album is null, both to fill the grid and as the list sent on a tap.
	 */
	List<Photo> photos;

	/**
	 * Fills the grid with the album's photos, or with the loaded photo list when there is no album.
	 */
	void populateGrid() {
		List<Photo> list;
		if (null != album) {
			setTitle(album.getName());
			list = album.getPhotos();
		} else {
			list = photos;
		}
		
		// A null or empty list leaves the grid's current adapter in place.
		if (list != null && list.size() > 0) {
			gridView.setAdapter(new ArrayAdapter<Photo>(this, R.id.gridview, list) {

				@Override
				public final View getView(int position, View convertView, ViewGroup parent) {
					String url = getItem(position).getSrcThumb();
					LinearLayout layout;
					TouchWebImageView imageView;
					if (convertView == null) {
						layout = new LinearLayout(AlbumGridActivity.this);
						imageView = new TouchWebImageView(AlbumGridActivity.this, false);
						// Converts 90 dp to pixels, rounded to the nearest pixel: at density 1.5
						// that is 0.5 + 135 = 135.5, cast to 135 px; a width of -1 fills the
						// column.
						int height = (int) (0.5F + 90.0F * AlbumGridActivity.this.getResources().getDisplayMetrics().density);
						imageView.setLayoutParams(new AbsListView.LayoutParams(-1, height));
						layout.addView(imageView);
					} else {
						// Recycled views were built by the branch above, so child 0 is the image
						// view.
						layout = (LinearLayout) convertView;
						imageView = (TouchWebImageView) layout.getChildAt(0);
					}
					// With no thumbnail URL the image view is left as it was.
					if (url != null)
						imageView.setUrl(url);
					return layout;
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentLayout(R.layout.grid_activity);
		
		gridView = (GridView) findViewById(R.id.gridview);
		loadingHeader = (ViewGroup) findViewById(R.id.loading_header);
		if (null != loadingHeader)
			loadingHeader.setVisibility(View.GONE);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(AlbumGridActivity.this, ViewPhotoActivity.class);
				
				// The whole list goes in the extra along with the tapped position, chosen by the
				// same album-first rule as populateGrid.
				if (null != album) {
					intent.putExtra("extra_album", (Serializable) album.getPhotos());
				} else {
					intent.putExtra("extra_album", (Serializable) photos);
				}
					
				intent.putExtra("extra_photo_pos", position);
				startActivity(intent);
			}
		});

		Intent intent = getIntent();
		
		//Check if we have a saved instanceState
		if (null != savedInstanceState && savedInstanceState.containsKey("album")) {
			AppHelper.logWithTime("Restoring Album");
			album = (Album) savedInstanceState.getSerializable("album");
			albumId = album.getId();
		} else {
			// The URI's id takes precedence in fetchItems; uid is used only when id is absent.
			Uri uri = intent.getData();
			// Load ID from the URL
			albumId = uri.getQueryParameter("id");
			userId = uri.getQueryParameter("uid");
		}
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores the album before the base class's own restore runs; if the key is absent, the
		// current album is kept.
		if (savedInstanceState.containsKey("album")) {
			AppHelper.logWithTime("Restoring Album");
			album = (Album) savedInstanceState.getSerializable("album");
			albumId = album.getId();
		}
		
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Only an album is saved; a list held in photos is not kept across recreation.
		if (null != album) {
			AppHelper.logWithTime("Saving Album");
			savedInstanceState.putSerializable("album", album);
		}
		
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	protected final void fetchItems(boolean fromReload) {
		// albumId wins when both ids are set; with neither, nothing is fetched.
		if (null != albumId) {
			new LoadAlbumPhotosTask(this, this).execute(fromReload);
		} else if (null != userId) {
			new LoadUserAlbumsTask(this, this).execute(fromReload);
		}
	}

	@Override
	protected final void setLoading(boolean done) {
		super.setLoading(done);
		
		// The header is shown while loading and hidden once done, after onCreate first hides it.
		if (done) {
			loadingHeader.setVisibility(View.GONE);
		} else {
			loadingHeader.setVisibility(View.VISIBLE);
		}
	}
}
