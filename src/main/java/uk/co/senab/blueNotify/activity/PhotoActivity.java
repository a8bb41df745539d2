/*
 * Asks for an overlaid action bar before the base activity sets up, then lays out the photo screen
 * and applies the intent to the PhotoFragment in the first pane. That is either an album with its
 * id, owner and start position, or one photo by its pid query parameter. The menu adds the photo
 * actions and passes the tags item to the fragment, and each action is handed to the same
 * fragment.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.view.Window;

import java.util.List;

import com.handmark.friendcaster.account.Account2;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.fragments.PhotoFragment;
import uk.co.senab.blueNotify.model.Photo;

/**
 * A photo full screen (PhotoFragment): the photos of an album from the grid (extras extra_album, extra_photo_pos,
 * extra_album_id, extra_after), or one photo by its id (fplus://photo?pid=), with its tags and a menu to save it.
 */
public class PhotoActivity extends FPlusActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// the photo fills the screen (PhotoFragment.computeImageRect) under the action bar that a tap shows and hides
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		// After the feature request, because window features must be requested before any content
		// is set.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected final void setupContent(Bundle savedInstanceState, Account2 account) {
		setContentView(R.layout.activity_photo);
		// Only on a fresh start; a recreated activity does not apply the intent again.
		if (savedInstanceState == null) {
			handleIntent(getIntent());
		}
	}

	@Override
	protected final Fragment createFragment() {
		return new PhotoFragment();
	}

	@Override
	@SuppressWarnings("unchecked")
	protected final void handleIntent(Intent intent) {
		// Null when no fragment is in the first pane yet; the intent is then ignored.
		PhotoFragment fragment = (PhotoFragment) getFirstPaneFragment();
		if (fragment == null) {
			return;
		}
		List<Photo> album = (List<Photo>) intent.getSerializableExtra("extra_album");
		Uri data = intent.getData();
		// An album extra wins over a pid link in the data.
		if (album != null) {
			fragment.addPhotos(album);
			fragment.setStreamId(intent.getStringExtra("extra_album_id"));
			// The extra_after value is passed as the stream owner id.
			fragment.setStreamOwnerId(intent.getStringExtra("extra_after"));
			// Defaults to the first photo when no position is given.
			fragment.selectPhoto(intent.getIntExtra("extra_photo_pos", 0));
		} else if (data != null) {
			fragment.setPendingPhotoId(data.getQueryParameter("pid"), false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Drops the base menu's post item, which this screen does not use.
		menu.removeItem(R.id.menu_post);
		getMenuInflater().inflate(R.menu.photo_menu, menu);
		((PhotoFragment) getFirstPaneFragment()).setMenuItem((MenuItem) menu.findItem(R.id.menu_tags));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		PhotoFragment fragment = (PhotoFragment) getFirstPaneFragment();
		// Each photo action goes to the fragment in the first pane.
		switch (item.getItemId()) {
			case R.id.menu_tags:
				fragment.toggleTags(item);
				return true;
			case R.id.menu_save:
				fragment.saveImage();
				return true;
			case R.id.menu_high_res:
				fragment.loadHigherResolution();
				return true;
			case R.id.menu_profile_pic:
				fragment.openInBrowser();
				return true;
			default:
				// Any other item is handled by the base activity.
				return super.onOptionsItemSelected(item);
		}
	}
}
