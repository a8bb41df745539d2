/*
 * Shows the photo uploads passed in the launch intent as a horizontal gallery and lets the user
 * attach a caption to each one. selectedPosition ties the single caption box to one list index:
 * choosing another item first stores the typed text on the old item, then shows the new item's
 * caption. The back key or the action bar item numbered 20 calls returnResult, which saves the
 * current caption and hands the same list back with RESULT_OK. For upload type 1 each tile shows a
 * play icon and a click opens that item's URI as video.
 */
package uk.co.senab.blueNotify.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;

import greendroid.app.GDActivity;

import java.io.FileNotFoundException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.blueNotify.Analytics;
import uk.co.senab.blueNotify.BitmapLoader;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.PhotoUpload;
import uk.co.senab.blueNotify.AppHelper;

public class UploadPhotoListActivity extends GDActivity {
	EditText captionEdit;
	/**
	 * -1 means nothing has been selected yet, so saveCaption writes nothing; otherwise it is the
	 * index into photoUploads whose caption is in captionEdit.
	 */
	int selectedPosition = -1;
	private ArrayList<PhotoUpload> photoUploads;
	/**
	 * Starts as a size in dp; onCreate replaces it with the pixel value before any getView call
	 * reads it.
	 */
	int thumbnailSize = 175;
	/**
	 * Read from "extra_type": 0 decodes image thumbnails, 1 shows a play icon per item and enables
	 * opening items as video.
	 */
	int uploadType;

	@Override
	public void onBackPressed() {
		returnResult();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBarContentView(R.layout.photo_upload_list);

		thumbnailSize = (int) AppHelper.dpToPixels(getApplicationContext(), thumbnailSize);

		addActionBarItem(greendroid.widget.h.Export, 20);

		Intent i = getIntent();
		uploadType = i.getIntExtra("extra_type", 0);

		// Null when the extra is missing; the check at the end of onCreate finishes the activity
		// in that case.
		photoUploads = (ArrayList<PhotoUpload>) i
				.getSerializableExtra("extra_photo_uploads");

		captionEdit = (EditText) findViewById(R.id.captionText);

		Gallery gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(new ArrayAdapter<PhotoUpload>(this,
				R.layout.photo_upload_list_item, photoUploads) {
			// Keyed by the URI string; soft references let the runtime reclaim bitmaps under
			// memory pressure, and a cleared entry is removed and the bitmap loaded again.
			private HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
			private ContentResolver resolver = getContentResolver();

			@Override
			public final View getView(final int position,
					final View convertView, final ViewGroup parent) {
				PhotoUpload pu = getItem(position);

				// A recycled view from the gallery is reused, so inflation only happens when none
				// is supplied.
				ImageView v = (ImageView) convertView;

				if (null == v) {
					v = (ImageView) getLayoutInflater().inflate(
							R.layout.photo_upload_list_item, null);
				}

				Bitmap bm = null;
				Uri uri = pu.getUri();

				try {
					String key = uri.toString();
					SoftReference<Bitmap> ref = bitmapCache.get(key);
					if (null != ref) {
						bm = ref.get();
						if (null == bm) {
							bitmapCache.remove(key);
						}
					}

					// On a cache miss, type 0 decodes a thumbnail at thumbnailSize pixels through
					// the content resolver; type 1 takes the platform play icon's bitmap for every
					// item.
					if (null == bm) {
						switch (uploadType) {
						case 0:
							bm = BitmapLoader.loadThumbnail(resolver, uri, thumbnailSize,
									false);
							break;

						case 1:
							bm = ((BitmapDrawable) getResources().getDrawable(
									android.R.drawable.ic_media_play))
									.getBitmap();
							break;
						}

						bitmapCache.put(key, new SoftReference<Bitmap>(bm));
					}

					v.setImageBitmap(bm);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

				v.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				v.setBackgroundColor(android.R.color.transparent);

				return v;
			}
		});

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public final void onItemSelected(final AdapterView<?> parent,
					final View view, final int position, final long id) {
				// Must run before selectedPosition changes, so text typed for the previous item is
				// stored on that item and not on the new one.
				saveCaption();

				PhotoUpload pu = (PhotoUpload) parent
						.getItemAtPosition(position);
				// A null caption shows as empty text, and saveCaption turns empty text back into
				// null, so an uncaptioned item stays null after being viewed.
				if (null != pu.getCaption()) {
					captionEdit.setText(pu.getCaption());
				} else {
					captionEdit.setText("");
				}

				selectedPosition = position;
			}

			@Override
			public final void onNothingSelected(final AdapterView<?> parent) {
			}
		});

		if (uploadType == 1) {
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public final void onItemClick(final AdapterView<?> parent,
						final View view, final int position, final long id) {
					PhotoUpload pu = (PhotoUpload) parent
							.getItemAtPosition(position);

					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setDataAndType(pu.getUri(), "video/*");

					startActivity(i);
				}
			});
		}

		if (null == photoUploads) {
			finish();
		}
	}

	@Override
	public final boolean onHandleActionBarItemClick(final greendroid.widget.v item, final int position) {
		boolean handled = true;

		// 20 is the number passed to addActionBarItem in onCreate; any other item returns false so
		// it is left to other handlers.
		switch (item.g()) {
		case 20:
			returnResult();
			break;

		default:
			handled = false;
		}

		return handled;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		// Take care of calling this method on earlier versions of
		// the platform where it doesn't exist.
		if (keyCode == KeyEvent.KEYCODE_BACK && Build.VERSION.SDK_INT < 5
				&& event.getRepeatCount() == 0) {
			onBackPressed();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The session opened here is closed in onStop, so each visible period is one session.
		Analytics.startSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();

		com.flurry.android.FlurryAgent.onEndSession(this);
	}

	private void returnResult() {
		// Saves first so an edit made without moving the selection is not lost.
		saveCaption();

		// We're going to reuse the Intent Params
		Intent i = getIntent();
		// Returns the same list object, now carrying the edited captions, under the key it arrived
		// with.
		i.putExtra("extra_photo_uploads", photoUploads);
		setResult(RESULT_OK, i);
		finish();
	}

	final void saveCaption() {
		if (selectedPosition != -1) {
			String caption = captionEdit.getText().toString();
			ArrayList<PhotoUpload> uploads = photoUploads;
			// Empty text is stored as null, e.g. clearing the box removes the item's caption.
			uploads.get(selectedPosition).setCaption(
					caption.length() > 0 ? caption : null);
		}
	}
}
