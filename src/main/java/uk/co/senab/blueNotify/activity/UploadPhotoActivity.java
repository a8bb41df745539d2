/*
 * Gathers media Uris from the launch intent, lets the user review them and choose an album and
 * quality, then starts PhotoUploadService and finishes. The intent's MIME type sets uploadType (0
 * image, 1 video), but the app's own UPLOAD_PHOTO and UPLOAD_VIDEO actions override it. Any other
 * action finishes at once. The edit button sends the list to UploadPhotoListActivity under request
 * 55 and replaces it with the returned list. configureViews chooses between the album flow for the
 * user's own uploads and a plain flow for a friend's profile or video.
 */
package uk.co.senab.blueNotify.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.Album;
import uk.co.senab.blueNotify.model.PhotoUpload;
import uk.co.senab.blueNotify.services.PhotoUploadService;

public class UploadPhotoActivity extends FPlusNonActionBarActivity {
	private Intent launchIntent;
	/**
	 * -1 remains when neither the MIME type nor the action names image or video. configureViews
	 * then takes its plain branch and the service receives only the Uris.
	 */
	int uploadType = -1;

	ArrayList<PhotoUpload> photoUploads;

	Spinner albumSpinner;
	ArrayAdapter<Album> albumAdapter;
	EditText newAlbumName;
	Spinner qualitySpinner;
	TextView newAlbumTextView;
	String friendId;
	Button startUploadButton;
	private Button editPhotosButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_photo_activity);

		// Get intent, action and MIME type
		launchIntent = getIntent();

		// The slow-connection warning does not block setup: yes just dismisses the dialog, and no
		// finishes the activity.
		if (!AppHelper.isGoodNetworkConnected(getApplicationContext())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.toast_err_slow_connection)).setCancelable(false);
			builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					UploadPhotoActivity.this.finish();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}

		friendId = launchIntent.getStringExtra("extra_result_friend_id");

		// Setup UI components
		newAlbumTextView = (TextView) findViewById(R.id.new_album_textview);
		newAlbumName = (EditText) findViewById(R.id.new_album_name);
		albumSpinner = (Spinner) findViewById(R.id.album_selector);
		qualitySpinner = (Spinner) findViewById(R.id.quality_selector);

		// Quality is passed to the service as the spinner position, defaulting to position 2.
		qualitySpinner.setSelection(2);
		qualitySpinner.setEnabled(false);

		startUploadButton = (Button) findViewById(R.id.start_upload_btn);
		startUploadButton.setEnabled(false);
		startUploadButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), PhotoUploadService.class);
				intent.putExtra("extra_uris", photoUploads);
				intent.putExtra("extra_mime_type", uploadType);

				// Only image uploads carry album and quality extras; videos send just the Uris and
				// type.
				if (uploadType == 0) {
					if (friendId == null) {
						int spinnerPosition = albumSpinner.getSelectedItemPosition();
						Album album = albumAdapter.getItem(spinnerPosition);

						intent.putExtra("extra_aid", album.getId());

						// Position 0 is the new-album entry, and it needs a non-empty name.
						// Otherwise a toast is shown and the handler returns without starting the
						// service or finishing.
						if (spinnerPosition == 0) { // New Album
							String albumName = newAlbumName.getText().toString();

							if (albumName != null && albumName.length() > 0) {
								intent.putExtra("extra_album_name", albumName);
							} else {
								AppHelper.showToast(UploadPhotoActivity.this,
										getString(R.string.toast_err_valid_album), false);
								return;
							}

						} else {
							intent.putExtra("extra_album_name", album.getName());
						}
					} else {
						// When friendId is still set here, the upload targets that user and no
						// album is sent.
						intent.putExtra("extra_user_id", friendId);
					}

					intent.putExtra("extra_quality",
							qualitySpinner.getSelectedItemPosition());
				}

				startService(intent);
				finish();
			}
		});

		editPhotosButton = (Button) findViewById(R.id.edit_photos_btn);
		editPhotosButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(UploadPhotoActivity.this,
						UploadPhotoListActivity.class);
				intent.putExtra("extra_photo_uploads", photoUploads);
				intent.putExtra("extra_type", uploadType);
				startActivityForResult(intent, 55);
			}
		});

		String type = launchIntent.getType();
		// Matches on prefix, so "image/jpeg" gives 0 and "video/mp4" gives 1.
		if (type != null && type.startsWith("image")) {
			uploadType = 0;
		} else if (type != null && type.startsWith("video")) {
			uploadType = 1;
		}

		String action = launchIntent.getAction();

		if (Intent.ACTION_SEND.equals(action)) {
			// Handle when user selects single photo / video
			Uri media = (Uri) launchIntent.getParcelableExtra(Intent.EXTRA_STREAM);

			photoUploads = new ArrayList<PhotoUpload>();
			photoUploads.add(new PhotoUpload(media, null));

		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
			// Handle when user selects multiple photo's / videos
			photoUploads = PhotoUpload.fromUriList(launchIntent
					.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

		} else if ("uk.co.senab.blueNotify.action.UPLOAD_PHOTO".equals(action)) {
			// Handle when user presses upload button and requests to upload
			// photo(s)
			photoUploads = PhotoUpload.fromUriList(launchIntent
					.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
			uploadType = 0;

		} else if ("uk.co.senab.blueNotify.action.UPLOAD_VIDEO".equals(action)) {
			// Handle when user presses upload button and requests to upload
			// video(s)
			photoUploads = PhotoUpload.fromUriList(launchIntent
					.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
			uploadType = 1;
		} else {
			finish();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent i) {
		super.onActivityResult(requestCode, resultCode, i);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 55:
					// The edited list replaces the current one only on RESULT_OK; otherwise the
					// earlier list is kept.
					photoUploads = (ArrayList<PhotoUpload>) i
							.getSerializableExtra("extra_photo_uploads");
					break;
			}
		}
	}

	@Override
	protected final void configureViews(boolean firstLaunch) {
		// The album flow applies to images for the current user: no friend, or the friend id
		// equals the current user's id.
		if (uploadType == 0 && (friendId == null || friendId.equals(getApp().getCurrentUserId()))) {
			albumSpinner.setEnabled(false);

			albumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> arg0, View arg1, int index, long id) {
					Album album = albumAdapter.getItem(index);
					// Selecting the album whose id is "NEWALBUM" reveals the name field used by
					// the start button.
					if ("NEWALBUM".equals(album.getId())) {
						newAlbumTextView.setVisibility(View.VISIBLE);
						newAlbumName.setVisibility(View.VISIBLE);
					} else {
						newAlbumTextView.setVisibility(View.GONE);
						newAlbumName.setVisibility(View.GONE);
					}
				}

				public void onNothingSelected(AdapterView<?> arg0) {
					newAlbumTextView.setVisibility(View.GONE);
					newAlbumName.setVisibility(View.GONE);
				}
			});

			new UploadAlbumsTask(this).execute();
			// Clearing friendId makes the start button follow the album path, even for uploads to
			// the user's own profile.
			friendId = null;
		} else {
			albumSpinner.setVisibility(View.GONE);
			newAlbumTextView.setVisibility(View.GONE);
			newAlbumName.setVisibility(View.GONE);
			findViewById(R.id.header).setVisibility(View.GONE);

			// Without album loading, quality and start are enabled straight away.
			qualitySpinner.setEnabled(true);
			startUploadButton.setEnabled(true);
		}

		// Videos have no quality choice, so the spinner is hidden even after the branch above
		// enabled it.
		if (uploadType == 1) {
			qualitySpinner.setEnabled(false);
			qualitySpinner.setVisibility(View.GONE);
		}
	}
}
