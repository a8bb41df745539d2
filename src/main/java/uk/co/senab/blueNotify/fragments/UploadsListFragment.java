/*
 * Shows photo and video uploads in one of two modes chosen by the "type" argument. Mode 0 shows
 * live progress bars and local thumbnails; mode 1 shows the upload date, a success or failure line
 * and a Graph picture. onCreate reads the mode, createAdapter builds the matching adapter, and
 * loadData either only redraws (mode 0, showing what setUploads last placed in items) or runs
 * UploadsLoadTask (mode 1). The executor and resolver set in onActivityCreated feed thumbnail
 * loading and title lookups inside getView. updateRowProgress patches one visible row in place,
 * and clicks reach the activity only in mode 1.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.SupportActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.android.Facebook;

import greendroid.widget.AsyncImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ExecutorService;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.PhotoUpload;
import uk.co.senab.blueNotify.platform.SDK5;

public class UploadsListFragment extends FPlusListFragment<PhotoUpload> {

	/**
	 * Implemented by the hosting activity to receive taps on uploads.
	 */
	public static interface OnUploadClickListener {
		public void onUploadClick(PhotoUpload upload);
	}

	/**
	 * Defaults to 1 when there are no arguments. Any value other than 0 or 1 matches no case, so
	 * no header is set and no adapter is built.
	 */
	private int type;

	private OnUploadClickListener clickListener;

	ExecutorService executor; // Used for image loading
	ContentResolver resolver; // Used for title queries and video thumbnails on SDK >= 5

	FPlusListAdapter adapter;

	@Override
	public void onAttach(SupportActivity activity) {
		super.onAttach(activity);
		try {
			// If the activity does not implement the interface, clickListener stays null and taps
			// are ignored.
			clickListener = (OnUploadClickListener) activity;
		} catch (ClassCastException e) {
			// Do nothing
		}
	}

	@Override
	public void onCreate(Bundle savedState) {
		keepServiceBound();
		super.onCreate(savedState);

		// Type 0 lists uploads in progress, type 1 completed uploads
		type = getArguments() != null ? getArguments().getInt("type") : 1;
		switch (type) {
		case 0:
			setHeaderTitle(R.string.in_progress);
			break;
		case 1:
			setHeaderTitle(R.string.completed);
			break;
		}
	}

	@Override
	public void loadData(boolean refresh) {
		switch (type) {
		case 0:
			adapter.notifyDataSetChanged();
			break;
		case 1:
			new UploadsLoadTask(this, getActivity()).execute();
			break;
		}
	}

	@Override
	public void onItemSelected(Serializable object) {
		notifyUploadClicked((PhotoUpload) object);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		startLoading();

		// getView and queryTitle use these two fields, so they rely on onActivityCreated having
		// run.
		executor = greendroid.util.GDUtils.getExecutor(getActivity().getApplicationContext());
		resolver = getActivity().getContentResolver();
	}

	@Override
	protected void createAdapter() {
		// Each mode gets its own anonymous adapter. Both inflate upload_list_item and share the
		// icon and title logic.
		switch (type) {
		case 0:
			adapter = new FPlusListAdapter() {

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					PhotoUpload upload = (PhotoUpload) getListItem(position);
					AsyncImageView pictureView = null;

					// A recycled view is reused only if it contains media_picture; otherwise a
					// fresh row is inflated. If no inflater is available, getView returns null.
					if (convertView != null) {
						pictureView = (AsyncImageView) convertView.findViewById(R.id.media_picture);
						if (pictureView == null) {
							convertView = null;
						}
					}

					if (convertView == null) {
						LayoutInflater inflater = getInflater();
						if (inflater != null) {
							convertView = inflater.inflate(R.layout.upload_list_item, null);
							pictureView = (AsyncImageView) convertView.findViewById(R.id.media_picture);
						} else {
							return null;
						}
					}

					// Set Icon
					ImageView mediaIcon = (ImageView) convertView.findViewById(R.id.media_icon);
					if (upload.isPhoto()) {
						mediaIcon.setImageResource(android.R.drawable.ic_menu_camera);
					} else {
						mediaIcon.setImageResource(android.R.drawable.ic_media_play);
					}

					// Set top line text
					TextView topView = (TextView) convertView.findViewById(R.id.top_line);
					// An empty or null caption falls back to the MediaStore title of the local
					// file.
					if (upload.getCaption() != null && upload.getCaption().length() > 0) {
						topView.setText(upload.getCaption());
					} else {
						String title = queryTitle(upload.getDisplayUri());
						topView.setText(getString(R.string.file) + ": " + title);
					}

					// Set Progress
					final ProgressBar pb = (ProgressBar) convertView.findViewById(R.id.progress_bar);
					// A progress of 0 shows an indeterminate bar. Any other value is set directly,
					// and the bottom line repeats it, e.g. 42 becomes "42%".
					if (upload.getProgress() == 0) {
						pb.setIndeterminate(true);
					} else {
						pb.setIndeterminate(false);
						pb.setProgress(upload.getProgress());
					}
					pb.setVisibility(View.VISIBLE);

					TextView tv = (TextView) convertView.findViewById(R.id.middle_line);
					// The middle line is hidden in progress mode; the completed mode uses it for
					// the date.
					tv.setVisibility(View.GONE);

					tv = (TextView) convertView.findViewById(R.id.bottom_line);
					tv.setText(upload.getProgress() + "%");

					// Handle picture
					if (upload.isPhoto()) {
						// The row's tag records which URI the view should show, and the old bitmap
						// is cleared so a recycled row does not flash a previous thumbnail. The
						// size is 50dp converted to pixels.
						if (isAdded()) {
							final int imageThumbSize = (int) AppHelper.dpToPixels(getAppContext(), 50);
							pictureView.setTag(upload.getDisplayUri());
							pictureView.setImageBitmap(null);
							executor.execute(new ThumbnailLoader(getActivity().getContentResolver(), upload
									.getDisplayUri(), pictureView, imageThumbSize));
						}

					} else {
						// Videos with a content URI on API 5 or later get a thumbnail through the
						// SDK5 helper. All other videos show the system play icon.
						if (Build.VERSION.SDK_INT >= 5 && "content".equals(upload.getDisplayUri().getScheme())) {
							SDK5.loadThumbnailAsync(executor, resolver, pictureView, upload.getDisplayUri(), false);
						} else {
							BitmapDrawable d = (BitmapDrawable) getResources().getDrawable(
									android.R.drawable.ic_media_play);
							pictureView.setImageBitmap(d.getBitmap());
						}
					}

					return convertView;
				}
			};
			break;
		case 1:
			adapter = new FPlusListAdapter() {

				// The cache key is read once, when the adapter is built.
				String cacheKey = getCacheKey();

				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
					PhotoUpload upload = (PhotoUpload) getListItem(position);
					AsyncImageView pictureView = null;

					if (convertView != null) {
						pictureView = (AsyncImageView) convertView.findViewById(R.id.media_picture);
						if (pictureView == null) {
							convertView = null;
						}
					}

					if (convertView == null) {
						LayoutInflater inflater = getInflater();
						if (inflater != null) {
							convertView = inflater.inflate(R.layout.upload_list_item, null);
							pictureView = (AsyncImageView) convertView.findViewById(R.id.media_picture);
						} else {
							return null;
						}
					}

					// Set Icon
					ImageView mediaIcon = (ImageView) convertView.findViewById(R.id.media_icon);
					if (upload.isPhoto()) {
						mediaIcon.setImageResource(android.R.drawable.ic_menu_camera);
					} else {
						mediaIcon.setImageResource(android.R.drawable.ic_media_play);
					}

					// Set top line text
					TextView topView = (TextView) convertView.findViewById(R.id.top_line);
					if (upload.getCaption() != null && upload.getCaption().length() > 0) {
						topView.setText(upload.getCaption());
					} else {
						String title = queryTitle(upload.getDisplayUri());
						topView.setText(getString(R.string.file) + ": " + title);
					}

					// Set middle line bottom text
					TextView middleLine = (TextView) convertView.findViewById(R.id.middle_line);
					// The middle line shows the upload date relative to now.
					middleLine.setText(AppHelper.getRelativeTimeString(getActivity(), upload.getDate()));
					middleLine.setVisibility(View.VISIBLE);

					// Remove Progress Bar
					convertView.findViewById(R.id.progress_bar).setVisibility(View.GONE);

					// Handle picture
					if (upload.isSuccessful()) {
						// fullRefresh is true only for a video whose upload time
						// AppHelper.isExpired does not yet treat as expired against an 1,800,000
						// ms (30 minute) window.
						final boolean fullRefresh = upload.isVideo()
								&& !AppHelper.isExpired(upload.getTime(), 1800000L);
						// Photos use type 1 and videos type 3, so only the thumbnail and small
						// cases are reached. For example, a photo with Graph id 123 gives the
						// graph URL followed by "123/picture?type=thumbnail".
						final int pictureType = upload.isPhoto() ? 1 : 3;

						StringBuilder urlBuilder = new StringBuilder(64);
						urlBuilder.append(Facebook.getGraphUrl(true));
						urlBuilder.append(upload.getFbId());
						urlBuilder.append("/picture");
						switch (pictureType) {
						case 0:
							urlBuilder.append("?type=normal");
							break;
						case 1:
							urlBuilder.append("?type=thumbnail");
							break;
						case 2:
							urlBuilder.append("?type=album");
							break;
						case 3:
							urlBuilder.append("?type=small");
							break;
						}
						final String url = urlBuilder.toString();

						trackImageView(pictureView);
						if (url != null) {
							pictureView.setUrl(url, cacheKey, fullRefresh);
						}

					} else if (upload.isPhoto()) {
						if (isAdded()) {
							final int imageThumbSize = (int) AppHelper.dpToPixels(getAppContext(), 50);
							pictureView.setTag(upload.getDisplayUri());
							pictureView.setImageBitmap(null);
							executor.execute(new ThumbnailLoader(getActivity().getContentResolver(), upload
									.getDisplayUri(), pictureView, imageThumbSize));
						}
					} else {
						if (Build.VERSION.SDK_INT >= 5 && "content".equals(upload.getDisplayUri().getScheme())) {
							SDK5.loadThumbnailAsync(executor, resolver, pictureView, upload.getDisplayUri(), false);
						} else {
							BitmapDrawable d = (BitmapDrawable) getResources().getDrawable(
									android.R.drawable.ic_media_play);
							pictureView.setImageBitmap(d.getBitmap());
						}
					}

					// Set bottom text
					TextView bottomLine = (TextView) convertView.findViewById(R.id.bottom_line);
					// A successful photo names its album, a successful video gets a fixed message,
					// and any failure gets the failure text.
					if (upload.isSuccessful()) {
						if (upload.isPhoto()) {
							bottomLine.setText(getString(R.string.uploaded_to) + " " + upload.getAlbumName());
						} else {
							bottomLine.setText(R.string.upload_complete);
						}
					} else {
						bottomLine.setText(R.string.upload_failed);
					}

					return convertView;
				}
			};
			break;
		}

		setAdapter(adapter);
	}

	/**
	 * Creates items on first use and replaces its whole contents. It does not notify the adapter,
	 * so the rows change only after a later notifyDataSetChanged, such as the one loadData makes
	 * in mode 0.
	 */
	public final void setUploads(Collection<PhotoUpload> newUploads) {
		if (items == null) {
			items = new ArrayList<PhotoUpload>();
		}

		items.clear();
		items.addAll(newUploads);
	}

	/**
	 * Reads the TITLE column from the first row returned for the URI. Any exception (null resolver
	 * or cursor, empty result, missing column) is swallowed and yields null, and the cursor is
	 * still closed in finally.
	 */
	public final String queryTitle(Uri uri) {
		String title = null;
		Cursor c = null;
		try {
			final String[] MEDIA_DATA = new String[] { Media.TITLE };
			c = resolver.query(uri, MEDIA_DATA, null, null, null);
			String column = MEDIA_DATA[0];
			int titleIndex = c.getColumnIndexOrThrow(column);
			c.moveToFirst();
			title = c.getString(titleIndex);
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return title;
	}

	/**
	 * Finds the visible row whose upload has the same display URI and updates only its progress
	 * bar and percentage, without rebinding the list. The lookup stops at the first match.
	 */
	public final void updateRowProgress(final PhotoUpload upload) {

		final ListView lv = getListView();

		final int firstVisPos = lv.getFirstVisiblePosition();
		// Header and footer counts are subtracted so the last position stays within the item
		// range.
		final int lastVisPos = lv.getLastVisiblePosition() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();

		// A negative first position, or a last position past the end of items, abandons the update
		// instead of reading outside the list.
		if (firstVisPos < 0 || lastVisPos >= items.size()) {
			return;
		}

		for (int i = firstVisPos; i <= lastVisPos; i++) {
			final PhotoUpload item = (PhotoUpload) adapter.getListItem(i);
			if (upload.getDisplayUri().equals(item.getDisplayUri())) {
				// Child views are indexed from the first visible row
				View view = lv.getChildAt(lv.getHeaderViewsCount() + i - firstVisPos);

				final ProgressBar pb = (ProgressBar) view.findViewById(R.id.progress_bar);
				final TextView bottomText = (TextView) view.findViewById(R.id.bottom_line);
				// The widget changes are posted to the view's queue so that they run on the UI
				// thread.
				bottomText.post(new Runnable() {
					@Override
					public void run() {
						pb.setProgress(upload.getProgress());
						pb.setIndeterminate(false);
						bottomText.setText(upload.getProgress() + "%");
					}
				});
				return;
			}
		}
	}

	private void notifyUploadClicked(final PhotoUpload upload) {
		// Only completed uploads are handled
		if (type == 1) {
			// With no listener attached, the tap is dropped.
			if (clickListener != null) {
				clickListener.onUploadClick(upload);
			}
		}
	}

}
