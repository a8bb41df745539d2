/*
 * Pages through a shared list of Photo objects in a ViewPager, with a circle indicator that fades
 * in and out, optional name labels laid over the current image, and actions for saving, editing,
 * sharing and opening a photo in a browser. ImageAdapter builds one page per position from the
 * fragment's photos list and keeps the live pages in a map, which is how the fragment finds the
 * current TouchWebImageView. Every image's touches are routed to the fragment's GestureDetector.
 * Page changes go through onPageSelected, which clears tags, forwards to an optional listener,
 * schedules count updates and, at the end of a long list, asks for more photos. Callers may queue
 * a photo to load and a position to show before the views exist; onActivityCreated must run after
 * onCreateView because it binds the adapter to the pager and indicator built there.
 */
package uk.co.senab.blueNotify.fragments;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItem;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.ImageUtils;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.ScanCompletedCallback;
import uk.co.senab.blueNotify.fragments.listeners.ActionBarListener;
import uk.co.senab.blueNotify.fragments.listeners.CountListener;
import uk.co.senab.blueNotify.model.Photo;
import uk.co.senab.blueNotify.model.PhotoTag;
import uk.co.senab.blueNotify.platform.SDK11;
import uk.co.senab.blueNotify.views.NotificationItemAdapter;
import uk.co.senab.blueNotify.views.TouchWebImageView;

/**
 * This fragment shows photos in a ViewPager, optionally with their PhotoTags laid over the current photo.
 **/
public class PhotoFragment extends FPlusFragment implements OnPageChangeListener, OnTouchListener,
		ScanCompletedCallback {

	public interface OnPhotoRetrievedListener {
		public abstract void onPhotoRetrieved(Photo photo);
	}

	public static class ImageAdapter extends NotificationItemAdapter {

		private greendroid.a.c imageCache;
		private LayoutInflater inflater;
		/**
		 * Pages the pager currently holds, keyed by position: instantiateItem adds an entry and
		 * destroyItem removes it, so the map only reaches pages still alive.
		 */
		private HashMap<Integer, View> cachedViews;
		final PhotoFragment fragment;

		public ImageAdapter(PhotoFragment fragment, Context paramContext) {
			this.fragment = fragment;
			inflater = (LayoutInflater) paramContext.getSystemService("layout_inflater");
			cachedViews = new HashMap<Integer, View>();
			fragment.getActivity();
			imageCache = greendroid.a.c.a();
		}

		@Override
		public void destroyItem(View paramViewGroup, int paramInt, Object paramObject) {
			// The entry is removed before the image is released, so getCurrentImageView and
			// toggleActionBar stop reaching a page whose image has been released.
			cachedViews.remove(Integer.valueOf(paramInt));
			((TouchWebImageView) ((View) paramObject).findViewById(R.id.photo)).releaseImage();
			super.destroyItem(paramViewGroup, paramInt, paramObject);
		}

		public final View getCachedView(int paramInt) {
			return cachedViews.get(Integer.valueOf(paramInt));
		}

		public final Collection<View> getCachedViews() {
			return cachedViews.values();
		}

		@Override
		public int getCount() {
			// Reads the fragment's list directly; photos appended by addPhotos only reach the
			// pager after notifyDataSetChanged, as selectPhoto calls it.
			return fragment.photos.size();
		}

		public final Object getPhotoAt(int paramInt) {
			// Any position outside the list gives null instead of throwing; with three photos,
			// position 3 gives null, and instantiateItem then builds a page with no image or
			// caption.
			return fragment.photos != null && paramInt >= 0 && paramInt < fragment.photos.size()
					? fragment.photos.get(paramInt) : null;
		}

		@Override
		public final View instantiateItem(int paramInt) {
			View localView1 = inflater.inflate(R.layout.layout_view_photo, null);
			TouchWebImageView localTouchWebImageView = (TouchWebImageView) localView1.findViewById(R.id.photo);
			localTouchWebImageView.setLongClickable(true);
			// The fragment is the touch listener, so every gesture on the image goes through its
			// GestureDetector.
			localTouchWebImageView.setOnTouchListener(fragment);
			fragment.trackImageView(localTouchWebImageView);
			ProgressBar localProgressBar = (ProgressBar) localView1.findViewById(R.id.progress_bar);
			Photo localphoto = (Photo) getPhotoAt(paramInt);
			if (localphoto != null) {
				localTouchWebImageView.resetImage();
				// Each page's listener gets that page's own ProgressBar, so loading one page never
				// toggles another page's bar.
				localTouchWebImageView.setOnImageViewLoadListener(new PhotoFragmentImageLoadListener(this, localProgressBar));
				// The cached thumbnail is only shown while the full-size image is not cached yet
				localTouchWebImageView.setDefaultImageBitmap(!imageCache.b(localphoto.getSrcNormal()).exists()
						&& imageCache.b(localphoto.getSrcThumb()).exists() ? imageCache.a(localphoto.getSrcThumb()) : null);
				// The normal-size source is loaded here; loadHigherResolution may later swap it
				// for the full source.
				localTouchWebImageView.setUrl(localphoto.getSrcNormal());
				String title = localphoto.getCaption();
				TextView captionLabel = (TextView) localView1.findViewById(R.id.captionText);
				// A caption shows only when it is non-empty and the action bar is visible; 0 and 8
				// are View.VISIBLE and View.GONE.
				if ((title != null) && (title.length() > 0)) {
					captionLabel.setText(title);
					localTouchWebImageView.setContentDescription(fragment.getString(R.string.photo_with_caption) + title);
					if (fragment.actionBarVisible)
						captionLabel.setVisibility(0);
					else
						captionLabel.setVisibility(8);
				} else {
					captionLabel.setVisibility(8);
				}
			}
			// Stored even when the position has no photo, so getCurrentImageView can still find
			// the page.
			cachedViews.put(paramInt, localView1);

			return localView1;
		}
	}

	/**
	 * The one list behind the pager: addPhotos appends only new ids and replacePhoto swaps entries
	 * by id.
	 */
	List<Photo> photos = new ArrayList<Photo>();

	/**
	 * Both fade animations get their 500 ms durations in onCreateView.
	 */
	private final Animation fadeInAnimation = new AlphaAnimation(0, 1);
	final Animation fadeOutAnimation = new AlphaAnimation(1, 0);

	private final Handler handler = new Handler();

	ViewPager viewPager;
	private AbsoluteLayout tagLayout;

	CirclePageIndicator pageIndicator;

	Vibrator vibrator;
	ImageAdapter imageAdapter;
	MenuItem menuItem = null;

	/**
	 * Tracks the action bar's state so pages built later by instantiateItem pick the matching
	 * caption visibility.
	 */
	boolean actionBarVisible = true;

	boolean tagHelpShown = false;

	/**
	 * Set by setPendingPhotoId and onPageSelected; setRefreshing only starts a LoadPhotoTask while
	 * this is true.
	 */
	private boolean needsLoad = true;

	/**
	 * Set by requestEditAfterLoad; the next selectPhoto runs editPhoto once and clears it.
	 */
	private boolean editPending = false;

	/**
	 * A single reused Runnable, so removing it from the handler cancels the earlier posting before
	 * a new one.
	 */
	private final ReloadPhotoRunnable delayedLoader = new ReloadPhotoRunnable(this, (byte) 0);

	/**
	 * When both ids are set, setRefreshing loads by pendingPhotoId.
	 */
	private String pendingPhotoId = null, pendingOwnerId = null;

	private GestureDetector gestureDetector;

	private ActionBar actionBar;

	private ActionBarListener actionBarListener;
	private CountListener photoTagUpdater;
	private OnPageChangeListener pageChangeListener;
	OnPhotoRetrievedListener photoRetrievedListener;

	boolean tagsVisible = false;

	private String streamId = null;
	String streamOwnerId = null;

	/**
	 * The last end-of-list position that started AlbumPhotosTask, so showing the same last page
	 * again does not fetch twice.
	 */
	private int lastRequestedPosition = -1;

	/**
	 * A position asked for before the adapter existed, applied in onActivityCreated; -1 means
	 * none.
	 */
	private int pendingPosition = -1;

	private Button editPhotoButton;

	/**
	 * Matches by id rather than by reference and returns the first match, or -1 when the list or
	 * photo is null or no id matches.
	 */
	static int indexOfPhoto(List list, Photo photo) {
		if (list != null && photo != null) {
			int i = 0;
			int size = list.size();
			for (; i < size; i++) {
				if (((Photo) list.get(i)).getId().equals(photo.getId())) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * These static entry points let other classes in this package reach private members of a
	 * fragment.
	 */
	static void updatePhotoTags(PhotoFragment fragment, Photo photo) {
		fragment.updatePhotoTags(photo);
	}

	static void showTags(PhotoFragment fragment, boolean forceReload) {
		fragment.showTags(forceReload);
	}

	/**
	 * Replaces every entry whose id matches; the adapter is not notified, so pages already built
	 * keep showing the old photo's data.
	 */
	static void replacePhoto(PhotoFragment fragment, Photo photo) {
		if (fragment.photos != null && photo != null) {
			int size = fragment.photos.size();
			for (int i = 0; i < size; i++) {
				Photo existing = fragment.photos.get(i);
				if (existing != null && photo.getId().equals(existing.getId())) {
					fragment.photos.set(i, photo);
				}
			}
		}
	}

	static void showHigherResolution(PhotoFragment fragment, Photo photo) {
		fragment.showHigherResolution(photo);
	}

	static boolean markTagHelpShown(PhotoFragment fragment) {
		fragment.tagHelpShown = true;
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		keepServiceBound();
		super.onCreate(savedInstanceState);
	}

	public final void setPhotoTagUpdater(CountListener updater) {
		photoTagUpdater = updater;
	}

	public final void setPhotoRetrievedListener(OnPhotoRetrievedListener listener) {
		photoRetrievedListener = listener;
	}

	public final void editPhoto() {
		// The first call only shows a dialog; OK stores the flag and calls editPhoto again, which
		// now takes the first branch. With no current photo nothing is saved.
		final boolean showedEditPhotoWarning = preferences.getBoolean("pref_edit_photo_warning", false);

		if (showedEditPhotoWarning) {
			final Photo photo = getCurrentPhoto();
			if (photo != null) {
				SavePhotoTask task = new SavePhotoTask(this, getActivity(), this);
				task.execute(photo);
			}
		} else {
			final Builder builder = new Builder(getActivity());
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle(R.string.edit_photo);
			builder.setMessage(R.string.edit_photo_message);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					preferences.edit().putBoolean("pref_edit_photo_warning", true).commit();
					editPhoto();
				}
			});
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
	}

	public final Photo getCurrentPhoto() {
		// Needs onActivityCreated to have created imageAdapter whenever photos is non-empty.
		return !photos.isEmpty() ? (Photo) imageAdapter.getPhotoAt(viewPager.getCurrentItem()) : null;
	}

	/**
	 * Add the Photos from a List that this fragment doesn't already contain.
	 **/
	public final void addPhotos(List<Photo> photos) {
		// Existing ids go into a map so each incoming photo is checked without scanning the list;
		// the adapter is not notified here.
		HashMap<String, Photo> map = new HashMap<String, Photo>();
		for (Photo p : this.photos) {
			map.put(p.getId(), p);
		}
		for (Photo p : photos) {
			if (!map.containsKey(p.getId())) {
				this.photos.add(p);
			}
		}
	}

	public final void selectPhoto(int position) {
		// The adapter is notified before jumping, so positions added by addPhotos exist when
		// setCurrentItem runs; false skips the smooth scroll.
		if (imageAdapter != null && viewPager != null) {
			imageAdapter.notifyDataSetChanged();
			viewPager.setCurrentItem(position, false);
		} else {
			pendingPosition = position;
		}
		// The pending edit runs whether the position was applied now or deferred.
		if (editPending) {
			editPhoto();
			editPending = false;
		}
	}

	public final void setPendingPhotoId(String id, boolean isOwnerId) {
		if (isOwnerId) {
			pendingOwnerId = id;
		} else {
			pendingPhotoId = id;
		}

		// Either id re-arms loading for the next setRefreshing.
		needsLoad = true;
	}

	public final void setStreamId(String id) {
		streamId = id;
	}

	public final void setStreamOwnerId(String ownerId) {
		streamOwnerId = ownerId;
	}

	public final void openInBrowser() {
		final Photo photo = getCurrentPhoto();
		if (photo != null) {
			// Builds a mobile web address from the photo's id and its owner id.
			final String uri = "http://m.facebook.com/photo.php?fbid=" + photo.getId() + "&id=" + photo.getOwnerId()
					+ "&prof";
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			// A new task is requested for the browser activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final FragmentActivity activity = (FragmentActivity) getActivity();

		actionBar = activity.getSupportActionBar();

		imageAdapter = new ImageAdapter(this, activity);

		viewPager.setAdapter(imageAdapter);
		// The indicator is bound only after the pager has its adapter.
		pageIndicator.setViewPager(viewPager);

		// Applies a position that selectPhoto deferred because the adapter did not exist yet.
		if (pendingPosition >= 0) {
			viewPager.setCurrentItem(pendingPosition);
			pendingPosition = -1;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				// Request 2 comes from the folder picker started in saveImage, so a successful
				// pick retries the save.
				case 2:
					saveImage();
					break;
				case 1:
					final Photo currentPhoto = getCurrentPhoto();
					if (currentPhoto != null) {
						final String friendId = data.getStringExtra("extra_result_friend_id");
						final float x = data.getFloatExtra("extra_result_tag_x", -1);
						final float y = data.getFloatExtra("extra_result_tag_y", -1);
						// -1 is the default when an extra is missing, so a tag is only added when
						// both coordinates came back.
						if (x != -1 && y != -1) {
							final AddTagTask task = new AddTagTask(this, currentPhoto);
							PhotoTag tag = new PhotoTag(friendId, null, x, y);
							task.execute(tag);
						}
					}
					break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_view_photo, container, false);

		vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		gestureDetector = new GestureDetector(getActivity(), new PhotoGestureListener(this, (byte) 0));

		viewPager = (ViewPager) root.findViewById(R.id.viewflow);
		editPhotoButton = (Button) root.findViewById(R.id.edit_photo_button);
		// The edit button is only wired up on devices with Gingerbread features; elsewhere it
		// keeps the layout's visibility.
		if (AppHelper.hasGingerbreadFeatures()) {
			editPhotoButton.setVisibility(View.VISIBLE);
			editPhotoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					editPhoto();
				}
			});
		}
		pageIndicator = (CirclePageIndicator) root.findViewById(R.id.viewflowindic);
		// The indicator starts hidden; showPageIndicator fades it in.
		pageIndicator.setVisibility(View.INVISIBLE);
		pageIndicator.setOnPageChangeListener(this);

		fadeInAnimation.setDuration(500);
		fadeOutAnimation.setDuration(500);
		fadeOutAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// Hiding it at the end of the fade-out makes the visibility check in
				// showPageIndicator fade it in again next time.
				pageIndicator.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {}
		});

		tagLayout = (AbsoluteLayout) root.findViewById(R.id.tagLayout);

		return root;
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(arg0, arg1, arg2);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageSelected(int pos) {
		showPageIndicator();

		// Tags drawn for the previous photo are removed because their positions belong to that
		// image.
		clearTagLayout();

		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(pos);
		}

		// Assumes pos is inside the list.
		final Photo newPhoto = photos.get(pos);
		if (newPhoto != null) {
			// With nothing pending, the photo's id is stored in pendingOwnerId and needsLoad is
			// set, so the next setRefreshing loads it with LoadPhotoTask(false); later selections
			// then take the else branch.
			if (pendingOwnerId == null && pendingPhotoId == null) {
				// If we need to load this image, mark it now
				needsLoad = true;
				pendingOwnerId = newPhoto.getId();
			} else {
				// Update like/comment count if needed
				if (newPhoto.getLikeCount() == -1 || newPhoto.getCommentCount() == -1) {
					// Post a delayed Runnable for this photo
					delayedLoader.setPhoto(newPhoto);
					handler.removeCallbacks(delayedLoader);
					handler.postDelayed(delayedLoader, 700);
				} else {
					updatePhotoTags(newPhoto);
				}
			}
		}

		// With 50 photos, showing position 49 starts one AlbumPhotosTask; showing 49 again does
		// nothing, and lists under 50 or without stream ids never fetch more.
		if (photos.size() >= 50 && pos == photos.size() - 1 && pos != lastRequestedPosition && streamId != null
				&& streamOwnerId != null) {
			lastRequestedPosition = pos;
			new AlbumPhotosTask(this).execute(streamId, streamOwnerId);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		showPageIndicator();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void clearTagLayout() {
		// Remove all the current PhotoTag Views and hide the AbsoluteLayout
		tagLayout.removeAllViews();
		tagLayout.setVisibility(View.GONE);
	}

	/**
	 * Returns the size of the image currently being viewed, and the position of its top left corner. Indexes 0 and 1
	 * are the device screen dimensions (x,y); indexes 2 and 3 are the scaled image dimensions (x,y); indexes 4 and 5
	 * are the image's top left position relative to the device screen (x,y).
	 **/
	final int[] computeImageRect() {
		TouchWebImageView imageView = getCurrentImageView();

		final DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		final int width = metrics.widthPixels;
		final int height = metrics.heightPixels;

		final Drawable drawable = imageView.getDrawable();

		final int imageWidth = drawable.getIntrinsicWidth();
		final int imageHeight = drawable.getIntrinsicHeight();

		float widthRatio = width / (imageWidth * 1f);
		float heightRatio = height / (imageHeight * 1f);

		// The smaller ratio fits the whole image on screen. For a 480x800 screen and a 1000x500
		// image, ratios are 0.48 and 1.6, so scale is 0.48, the image is 480x240 and its top left
		// is at (0, 280).
		final float scaleRatio = widthRatio < heightRatio ? widthRatio : heightRatio;

		final int scaledHeight = (int) (imageHeight * scaleRatio);
		final int scaledWidth = (int) (imageWidth * scaleRatio);

		final int[] sizes = new int[6];
		sizes[0] = width;
		sizes[1] = height;
		sizes[2] = scaledWidth;
		sizes[3] = scaledHeight;
		sizes[4] = (width - scaledWidth) / 2;
		sizes[5] = (height - scaledHeight) / 2;

		return sizes;
	}

	final TouchWebImageView getCurrentImageView() {
		// Null when the pager holds no page for the current position.
		final ViewGroup vg = (ViewGroup) imageAdapter.getCachedView(viewPager.getCurrentItem());
		return vg != null ? (TouchWebImageView) vg.findViewById(R.id.photo) : null;
	}

	private void showPageIndicator() {
		// Fades in only when hidden, so repeated calls don't restart the animation, while the hide
		// timer is reset on each call and the indicator stays up 1500 ms after the last one.
		if (pageIndicator.getVisibility() != View.VISIBLE) {
			pageIndicator.setVisibility(View.VISIBLE);
			pageIndicator.startAnimation(fadeInAnimation);
		}

		// Remove any current callbacks, then re-add
		handler.removeCallbacks(hideIndicatorTask);
		handler.postDelayed(hideIndicatorTask, 1500);
	}

	private void showTags(boolean forceReload) {
		// Initializing operations
		tagsVisible = true;

		final Photo currentPhoto = getCurrentPhoto();
		final TouchWebImageView imageView = getCurrentImageView();

		if (imageView != null) {
			// Zoom is turned off because computeImageRect places tags for the unzoomed image
			// fitted to the screen.
			imageView.setZoomable(false);

			tagLayout.removeAllViews();

			final List<PhotoTag> tags = currentPhoto.getTags();

			// Forcing or missing tags starts LoadCommentsTask; otherwise the held tags are drawn
			// now, but only once the image is loaded, since computeImageRect reads the drawable's
			// size.
			if (forceReload || tags == null) {
				// Load the PhotoTags in the background
				new LoadCommentsTask(this, (byte) 0).execute((Void)null);
			} else if (tags != null) {

				if (!tags.isEmpty() && imageView.isImageLoaded()) {
					final int[] imageSizes = computeImageRect();
					final int imageX = imageSizes[4];
					final int imageY = imageSizes[5];

					final int drawableWidth = imageSizes[2];
					final int drawableHeight = imageSizes[3];

					final int screenWidth = imageSizes[0];

					LayoutInflater inflater = getActivity().getLayoutInflater();

					// Create the TextViews for the tags, and add to the tag
					// container (with correct layout parameters)
					final int w = (int) AppHelper.dpToPixels(getActivity(), 100);

					for (PhotoTag pt : tags) {
						FrameLayout frame = (FrameLayout) inflater.inflate(R.layout.view_photo_tag, null);
						TextView textView = (TextView) frame.findViewById(R.id.photo_tag_layout);
						textView.setText(pt.getName());
						textView.setTag(pt.getUid());
						textView.setOnClickListener(tagClickListener);

						// Calculate the x,y of the TextView
						final int y = (int) (pt.getYPerc() * drawableHeight / 100.0) + imageY;
						int x = (int) (pt.getXPerc() * drawableWidth / 100.0) + imageX;

						// X needs to have half of the TextView's width taken
						// off so it appears centered, and make sure that it
						// doesn't go off screen
						x = Math.min(screenWidth - w, Math.max(0, x - (w / 2)));

						// Add the PhotoTag with the correct x,y coords
						final AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(w,
								ViewGroup.LayoutParams.WRAP_CONTENT, x, y);
						tagLayout.addView(frame, params);
					}

					tagLayout.setVisibility(View.VISIBLE);
				}

				// The help toast is shown at most once per fragment instance, because the flag is
				// only kept in memory.
				if (!tagHelpShown) {
					AppHelper.showToast(getActivity(), getString(R.string.tag_photo_help), false);
					tagHelpShown = true;
				}
			}
		}
	}

	@Override
	public final void setRefreshing(boolean byPhotoId) {
		// A pending photo id wins over an owner id; the boolean given to LoadPhotoTask says which
		// kind of id it receives.
		if (needsLoad && pendingPhotoId != null) {
			new LoadPhotoTask(this, true).execute(pendingPhotoId);
		} else if (needsLoad && pendingOwnerId != null) {
			new LoadPhotoTask(this, false).execute(pendingOwnerId);
		}
	}

	public final void saveImage() {
		final Photo p = getCurrentPhoto();
		final TouchWebImageView view = getCurrentImageView();

		// Saving needs the image to have finished loading in the current page.
		if (p == null || view == null || !view.isImageLoaded()) {
			AppHelper.showToast(getActivity(), getString(R.string.toast_err_wait_photo_download), false);
		} else {

			boolean viewedChooseLocationDialog = preferences.getBoolean("pref_viewed_change_saved_images_location", false);

			// Both dialog buttons store the flag: the positive one opens the folder picker, whose
			// result comes back to saveImage through onActivityResult, and the negative one calls
			// saveImage again, which now takes this branch.
			if (viewedChooseLocationDialog) {

				// When no full-size source is known yet, LoadPhotoForSaveTask fetches the photo by
				// id first.
				if (p.getSrcFull() != null) {
					new SavePhotoTask(this, getActivity()).execute(p);
				} else {
					new LoadPhotoForSaveTask(this, (byte) 0).execute(p.getId());
				}

			} else {
				final Builder builder = new Builder(getActivity());
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setTitle(getString(R.string.change_folder) + "?");
				String dialogText = getString(R.string.change_image_folder_message);
				// The first '%' in the message is replaced by the camera directory's path.
				dialogText = dialogText.replaceFirst("%", ImageUtils.getCameraDirectory().getAbsolutePath());
				builder.setMessage(dialogText);
				builder.setPositiveButton(getString(R.string.change_folder), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						preferences.edit().putBoolean("pref_viewed_change_saved_images_location", true).commit();

						Intent intent = IntentFactory.savedImagesPickerIntent();
						startActivityForResult(intent, 2);

						dialog.dismiss();
					}
				});
				builder.setNegativeButton(getString(R.string.use_default_folder), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						preferences.edit().putBoolean("pref_viewed_change_saved_images_location", true).commit();

						saveImage();
						dialog.dismiss();
					}
				});
				builder.show();
			}
		}
	}

	public final void setActionBarListener(ActionBarListener listener) {
		actionBarListener = listener;
	}

	public final void setPageChangeListener(OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	public final void toggleTags(MenuItem menuItem) {
		// Turning tags on always forces a reload; the icon follows the new state.
		if (!tagsVisible) {
			showTags(true);
			menuItem.setIcon(R.drawable.tablet_button_phototags_on);
		} else {
			clearTagLayout();
			tagsVisible = false;
			final TouchWebImageView imageView = getCurrentImageView();
			if (imageView != null) {
				imageView.setZoomable(true);
			}
			menuItem.setIcon(R.drawable.tablet_button_phototags);
		}
	}

	final void toggleActionBar() {
		if (actionBar.isShowing()) {
			actionBar.hide();
			editPhotoButton.setVisibility(View.GONE);

			if (actionBarListener != null) {
				actionBarListener.onActionBarVisibilityChanged(false);
			}

			actionBarVisible = false;
		} else {
			actionBar.show();
			editPhotoButton.setVisibility(View.VISIBLE);

			if (actionBarListener != null) {
				actionBarListener.onActionBarVisibilityChanged(true);
			}

			actionBarVisible = true;
		}

		// Only pages that already exist are updated here, and only their non-empty captions; pages
		// built later read actionBarVisible.
		final boolean actionBarVisibility = actionBarVisible;

		for (View v : imageAdapter.getCachedViews()) {
			TextView capt = (TextView) v.findViewById(R.id.captionText);
			if (capt.getText().length() > 0) {
				capt.setVisibility(actionBarVisibility ? View.VISIBLE : View.GONE);
			}
		}

		// Toggle low profile mode on Honeycomb and above
		final View rootView = getView();
		if (Build.VERSION.SDK_INT >= 11 && rootView != null) {
			// Low profile is cleared only when the flags equal it exactly; any other value,
			// including it combined with other flags, sets it.
			if (SDK11.getSystemUiVisibility(rootView) == View.SYSTEM_UI_FLAG_LOW_PROFILE) {
				SDK11.setSystemUiVisibility(rootView, 0x00000000);
			} else {
				SDK11.setSystemUiVisibility(rootView, View.SYSTEM_UI_FLAG_LOW_PROFILE);
			}
		}
	}

	/** LISTENERS **/
	private final Runnable hideIndicatorTask = new Runnable() {
		@Override
		public void run() {
			pageIndicator.startAnimation(fadeOutAnimation);
		}
	};

	private View.OnClickListener tagClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The view's tag holds the uid that showTags stored on each label.
			Intent intent = IntentFactory.profileIntent((String) v.getTag(), false);
			startActivity(intent);
		}
	};

	public final void requestEditAfterLoad() {
		editPending = true;
	}

	private String shareText = null;

	@Override
	public final void onFileScanned(String path, Uri uri) {
		// A null uri means the scan gave nothing to share, so no intent is started; otherwise the
		// file is sent as a JPEG with the text from setShareText.
		if (uri != null) {
			final Intent intent = new Intent("friendstream.intent.action.SEND");
			intent.setType("image/jpeg");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.putExtra(Intent.EXTRA_TEXT, shareText);
			startActivity(intent);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector's result tells the view whether the event was consumed.
		return gestureDetector.onTouchEvent(event);
	}

	public final void setMenuItem(MenuItem menuItem) {
		this.menuItem = menuItem;
	}

	public final void setShareText(String text) {
		shareText = text;
	}

	private void updatePhotoTags(Photo photo) {
		if (photoTagUpdater != null && photo != null) {
			// Reports the photo's like and comment counts under its id; nothing is sent without a
			// listener or a photo.
			photoTagUpdater.onLikeCountChanged(photo.getId(), photo.getLikeCount());
			photoTagUpdater.onCommentCountChanged(photo.getId(), photo.getCommentCount());
		}
	}

	public final void loadHigherResolution() {
		final Photo p = getCurrentPhoto();
		if (p == null) {
			return;
		}

		// When the full-size source is unknown, LoadPhotoFullTask fetches the photo by id first.
		if (p.getSrcFull() != null) {
			showHigherResolution(p);
		} else {
			new LoadPhotoFullTask(this, (byte) 0).execute(p.getId());
		}
	}

	private void showHigherResolution(Photo p) {
		final TouchWebImageView v = getCurrentImageView();

		// If there is still no full-size source, a toast says so instead of reloading the image.
		if (p.getSrcFull() != null) {
			v.resetImage();
			v.setUrl(p.getSrcFull());
		} else {
			AppHelper.showToast(getActivity(), getString(R.string.no_higher_res_available), true);
		}
	}
}
