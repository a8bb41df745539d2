/*
 * Full-screen photo viewer that shows one photo at a time, with a zoomable image, a caption and an
 * optional layer of name tags. The photo comes from restored state, from an album list and
 * position in the launch intent, or from a "pid" query parameter that onRefresh passes to
 * LoadPhotoTask. Previous and next clicks move currentPosition, and showPhoto then reads the
 * album, resets the view and redraws the caption and tags. Each showOverlay call makes the control
 * overlay visible and schedules it to hide after 4 seconds. Tags are placed by mapping their
 * percentage coordinates into the fitted image rectangle computed from the screen metrics.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.Photo;
import uk.co.senab.blueNotify.model.PhotoTag;
import uk.co.senab.blueNotify.views.TouchWebImageView;

public class ViewPhotoActivity extends FPlusNonActionBarActivity {
	List<Photo> album;
	Photo currentPhoto;
	int currentPosition;
	GestureDetector gestureDetector;

	ImageView nextButton;
	private final Handler handler = new Handler();

	/**
	 * Scheduled only by showOverlay; hides the controls when the delay runs out.
	 */
	private final Runnable hideOverlayTask = new Runnable() {
		@Override
		public final void run() {
			overlayLayout.setVisibility(View.GONE);
		}
	};

	ImageView prevButton;

	ProgressBar progressBar;
	RelativeLayout overlayLayout;

	TouchWebImageView photoView;
	private TextView captionView;
	/**
	 * Stays true until the user turns tags off with menu item 10; it is saved and restored across
	 * recreation.
	 */
	boolean showTags = false;
	Vibrator vibrator;

	/**
	 * Set only in the URI launch branch of onCreate and read by onRefresh.
	 */
	private String photoId = null;
	private boolean loadPending = true;
	private Intent launchIntent;

	private AbsoluteLayout tagLayout;

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// After rotation the screen size changes, so tag positions from the old metrics would be
		// wrong. The tags are rebuilt from cached data without forcing a reload.
		if (showTags) {
			showTags(false);
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		launchIntent = getIntent();

		// Check if we should use the large theme
		if (preferences.getBoolean("pref_increase_font", false)) {
			setTheme(R.style.Theme_Black_NoTitleBar_Fullscreen_HD);
		}

		setContentView(R.layout.view_photo);

		refreshOnResume = false;

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		gestureDetector = new GestureDetector(new PhotoGestureListener(this));

		photoView = (TouchWebImageView) findViewById(R.id.photo);
		photoView.setLongClickable(true);
		photoView.setDefaultImageDrawable(null);
		photoView.setOnTouchListener(new PhotoTouchListener(this));
		photoView.setZoomable(true);

		prevButton = (ImageView) findViewById(R.id.prev_photo_button);
		nextButton = (ImageView) findViewById(R.id.next_photo_button);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		// a() shows the progress bar; b() and c() both hide it.
		photoView.setOnImageViewLoadListener(new greendroid.widget.b() {

			@Override
			public void b() {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void c() {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void a() {
				progressBar.setVisibility(View.VISIBLE);
			}
		});

		overlayLayout = (RelativeLayout) findViewById(R.id.photo_overlay);
		showOverlay();

		captionView = (TextView) findViewById(R.id.captionText);
		tagLayout = (AbsoluteLayout) findViewById(R.id.tagLayout);

		// Sources are tried in order: saved state first, then an album and position in the intent,
		// then a URI carrying a photo id.
		if (null != savedInstanceState) {
			// We need to check if we had an instance state, if so we restore
			// the album, photo, show tags flag and position
			if (savedInstanceState.containsKey("album")) {
				AppHelper.logWithTime("Restoring Album");
				album = (List<Photo>) savedInstanceState
						.getSerializable("album");
			}

			if (savedInstanceState.containsKey("photo")) {
				AppHelper.logWithTime("Restoring Photo");
				currentPhoto = (Photo) savedInstanceState
						.getSerializable("photo");
			}

			showTags = savedInstanceState.getBoolean("showTags");
			// getInt returns 0 if the key is absent. With no album restored, showPhoto falls back
			// to the restored currentPhoto.
			currentPosition = savedInstanceState.getInt("current_photo");

			showPhoto();
		} else if (launchIntent.hasExtra("extra_photo_pos")) {
			// First lets get the album list
			album = (List<Photo>) getIntent().getSerializableExtra("extra_album");
			// Then the position
			currentPosition = getIntent().getIntExtra("extra_photo_pos", -1);

			showPhoto();
		} else {
			// We don't have an album and position, lets check if we have a
			// photoId
			Uri data = launchIntent.getData();
			// Nothing is loaded here; the id waits for onRefresh.
			photoId = data.getQueryParameter("pid");

			loadPending = true;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuItem item;

		// Item ids 10 to 13 must match the cases in onOptionsItemSelected.
		item = menu.add(0, 10, 0, R.string.show_photo_tags);
		item.setIcon(R.drawable.ic_menu_tag_off);

		item = menu.add(0, 11, 0, R.string.comments);
		item.setIcon(R.drawable.ic_menu_compose);

		item = menu.add(0, 12, 0, R.string.make_profile_pic);
		item.setIcon(android.R.drawable.ic_menu_camera);

		item = menu.add(0, 13, 0, R.string.album);
		item.setIcon(android.R.drawable.ic_menu_gallery);

		return true;
	}

	public void onNextPhotoClick(final View v) {
		showOverlay();

		// Example: an album of 5 has positions 0 to 4. At position 4 the test 4 < 4 fails, so the
		// click only shows the overlay.
		if ((null != album) && (currentPosition < (album.size() - 1))) {
			// Only do something if we have an album and we're less than the
			// length minus 1
			currentPosition++;
			showPhoto();
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;

		// With no photo, every item returns false and super is never asked.
		if (null != currentPhoto) {
			// If we have a photo
			Intent i;
			switch (item.getItemId()) {
			case 10:
				// Show Tags
				if (!showTags) {
					showTags(true);

					item.setIcon(R.drawable.ic_menu_tag_on);
				} else {
					// Turning tags off undoes showTags: it removes the tag views, clears the flag
					// and re-enables the zoom that showTags turned off.
					clearTags();

					showTags = false;

					photoView.setZoomable(true);

					item.setIcon(R.drawable.ic_menu_tag_off);
				}
				handled = true;
				break;

			case 11:
				// Comments!
				i = new Intent(Intent.ACTION_VIEW,
						Uri.parse("fplus://post?id=" + currentPhoto.getId()
								+ "&type=photo"));
				startActivity(i);
				handled = true;
				break;

			case 12:
				// Go to profile page so that user can set this photo
				// as a profile photo
				if (null != currentPhoto) {
					// Opens the mobile web photo page with the photo id and owner id in an
					// external viewer, started in a new task.
					String url = "http://m.facebook.com/photo.php?fbid="
							+ currentPhoto.getId() + "&id=" + currentPhoto.getOwnerId()
							+ "&prof";

					i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);

					handled = true;
				}
				break;

			case 13:
				// View album, ignore the position
				if ((null != currentPhoto) && (null != currentPhoto.getAid())) {
					i = new Intent(Intent.ACTION_VIEW, Uri
							.parse("fplus://album?id=" + currentPhoto.getAid()));
					startActivity(i);
				}
				break;
			}

			// Items not handled here, including 13, are passed to the base class.
			return handled ? true : super.onOptionsItemSelected(item);
		}

		return false;
	}

	public void onPrevPhotoClick(final View v) {
		showOverlay();

		// Example: at position 0 nothing moves. At position 3 in an album of 5, the position
		// becomes 2.
		if ((null != album) && (currentPosition > 0)
				&& ((currentPosition - 1) < album.size())) {
			// Only do something if we have an album and we're greater than 0,
			// and the position is in range
			currentPosition--;
			showPhoto();
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// Save the album, photo, the 'showTags' flag and the current position
		// so that it can be restored in onCreate()
		if (null != album) {
			AppHelper.logWithTime("Saving Album");
			// The cast needs the list's runtime class to implement Serializable, or it throws.
			outState.putSerializable("album", (Serializable) album);
		}

		if (null != currentPhoto) {
			AppHelper.logWithTime("Saving Photo");
			outState.putSerializable("photo", currentPhoto);
		}

		outState.putBoolean("showTags", showTags);
		outState.putInt("current_photo", currentPosition);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both coordinates default to -1, so a tag is only built when the result carries both of
		// them.
		if (resultCode == RESULT_OK) {
			String taggedUserId = data.getStringExtra("extra_result_friend_id");
			float imageLeft = data.getFloatExtra("extra_result_tag_x", -1);
			float imageTop = data.getFloatExtra("extra_result_tag_y", -1);

			if ((imageLeft != -1) && (imageTop != -1)) {
				PhotoTag tag = new PhotoTag(currentPhoto.getId(), taggedUserId, null, imageLeft,
						imageTop);

				new AddTagTask(this).execute(tag);
			} else {
				AppHelper.logWithTime("Didn't get co-ordinates back");
			}
		}
	}

	@Override
	protected final void onRefresh(final boolean processedNewIntent) {
		// photoId is non-null only for a URI launch, so album launches never start a load here.
		if (loadPending) {
			if (null != photoId) {
				new LoadPhotoTask(this).execute(photoId);
			}
		}
	}

	private void clearTags() {
		tagLayout.removeAllViews();
		tagLayout.setVisibility(View.GONE);
	}

	/**
	 * Returns {screenWidth, screenHeight, imageWidth, imageHeight, imageLeft, imageTop}, working
	 * out where a FIT_CENTER image sits on the full screen. Example: screen 480x800, image
	 * 1000x500 gives scale min(0.48, 1.6) = 0.48, an image of 480x240, left 0 and top (800-240)/2
	 * = 280.
	 */
	final int[] computeImageBounds() {
		final int imageLeft;
		final int imageTop;
		final int imageWidth;
		final int imageHeight;

		// Get width and height of screen/viewport
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		final int screenWidth = dm.widthPixels;
		final int screenHeight = dm.heightPixels;

		// Get width/height and scale of image
		Drawable d = photoView.getDrawable();
		// Needs a drawable. showTags only calls this after isImageLoaded is true.
		final int imageSrcWidth = d.getIntrinsicWidth();
		final int imageSrcHeight = d.getIntrinsicHeight();
		float scale = Math.min((screenWidth * 1.0f) / imageSrcWidth,
				(screenHeight * 1.0f) / imageSrcHeight);

		// Calculate DisplayImage bounds for viewing
		imageHeight = (int) (imageSrcHeight * scale);
		imageWidth = (int) ((imageSrcWidth) * scale);
		imageLeft = (screenWidth - imageWidth) / 2;
		imageTop = (screenHeight - imageHeight) / 2;

		int[] bounds = new int[] { screenWidth, screenHeight, imageWidth,
				imageHeight, imageLeft, imageTop };

		return bounds;
	}

	final void showPhoto() {
		if (null != album) {
			// If we have an album then get the position from it
			AppHelper.logWithTime("Loading image from Album with pos: " + currentPosition);
			// album.get throws if currentPosition is outside 0 to size-1.
			currentPhoto = album.get(currentPosition);
		}

		// Clear tags from previous image
		clearTags();

		// If we have a photo now, then display it!
		if (null != currentPhoto) {
			AppHelper.logWithTime("Setting image URL to: " + currentPhoto.getSrcNormal());

			// The view is reset before the new URL is set, so the previous photo's state does not
			// carry over.
			photoView.reset();

			photoView.setUrl(currentPhoto.getSrcNormal());
			photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);

			// Display or hide the photo caption
			String caption = currentPhoto.getCaption();
			if ((null != caption) && (caption.length() > 0)) {
				AppHelper.logWithTime("Setting caption!");

				captionView.setText(caption);
				captionView.setVisibility(View.VISIBLE);
			} else {
				captionView.setVisibility(View.GONE);
			}

			// When tag mode is on, tags are redrawn for the new photo, from its cached list or
			// fetched if it has none.
			if (showTags) {
				showTags(false);
			}
		}
	}

	final void showOverlay() {
		overlayLayout.setVisibility(View.VISIBLE);

		// Removing the pending task first means repeated calls restart the 4000 ms countdown
		// instead of queuing early hides.
		handler.removeCallbacks(hideOverlayTask);
		handler.postDelayed(hideOverlayTask, 4000);
	}

	final void showTags(final boolean forceReload) {
		// The flag is set before the load check, so the request is remembered while the image is
		// still loading.
		showTags = true;

		if (!photoView.isImageLoaded()) {
			AppHelper.logWithTime("Waiting for image to load first ;)");
		} else {
			// Zoom is turned off because tags sit at fixed absolute positions and would not follow
			// a zoomed or panned image.
			photoView.setZoomable(false);

			if (forceReload) {
				// A forced reload fetches tags through LoadTagsTask instead of using the photo's
				// cached list.
				new LoadTagsTask(this)
						.execute((Void) null);
			} else {
				if (null != currentPhoto.getTags()) {
					// Clear previous tags
					tagLayout.removeAllViews();

					if (currentPhoto.getTags().size() > 0) {
						// Work out dimensions of the image
						int[] bounds = computeImageBounds();
						int imageLeft = bounds[4];
						int imageTop = bounds[5];
						int imageWidth = bounds[2];
						int imageHeight = bounds[3];

						for (PhotoTag tag : currentPhoto.getTags()) {
							TextView v = (TextView) getLayoutInflater().inflate(
									R.layout.view_photo_tag, null);
							v.setText(tag.getName());

							// The absolute position of the tag
							int y = ((int) ((tag.getYPerc() * imageHeight) / 100.0))
									+ imageTop;
							int x = ((int) ((tag.getXPerc() * imageWidth) / 100.0))
									+ imageLeft;

							AppHelper.logWithTime("Adding photo tag: " + tag.getName() + " at "
									+ x + "," + y);

							AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT, x, y);

							tagLayout.addView(v, lp);
						}
					}
					// The layout is shown even when the tag list is empty, and the help toast
					// appears every time tags are drawn.
					tagLayout.setVisibility(View.VISIBLE);
					AppHelper.showToast(this, getString(R.string.tag_photo_help), false);
				} else {
					// No tag list is cached for this photo yet, so it is fetched.
					new LoadTagsTask(this)
							.execute((Void) null);
				}
			}
		}
	}
}
