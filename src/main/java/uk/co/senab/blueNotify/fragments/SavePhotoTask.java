/*
 * Saves a photo to local storage in the background and then has the media scanner index the file.
 * The folder comes from a preference or, if none is set, the camera directory. The file name is
 * built from the owner id and the photo id. The image is copied from the cached file when it
 * exists; otherwise it is requested over HTTP and written out. Any failure returns null, which
 * skips both the toast and the scan.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.ImageUtils;
import uk.co.senab.blueNotify.MediaScanHelper;
import uk.co.senab.blueNotify.ScanCompletedCallback;
import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.model.Photo;

final class SavePhotoTask extends FPlusAsyncTask<Photo, Void, File> {

	final PhotoFragment fragment;
	/**
	 * When set, this listener receives the scan result and the save toast is not shown.
	 */
	ScanCompletedCallback listener;

	public SavePhotoTask(PhotoFragment fragment, Context context) {
		this(fragment, context, null);
	}

	public SavePhotoTask(PhotoFragment fragment, Context context,
			ScanCompletedCallback listener) {
		super(context);
		this.fragment = fragment;
		this.listener = listener;
	}

	private File downloadPhoto(Photo... params) {
		Photo photo = params[0];

		// Get Save Location
		String saveLoc = this.fragment.preferences.getString(
				"pref_saved_images_location", null);
		File saveDir = (saveLoc != null) ? new File(saveLoc)
				: ImageUtils.getCameraDirectory();
		if (!saveDir.exists())
			saveDir.mkdirs();

		// Example: owner 12 and photo 34 give 12_34.jpg, and a repeat save writes over the same
		// file.
		String filename = photo.getOwnerId() + "_" + photo.getId() + ".jpg";

		String url;
		// The full-size source is preferred, and the normal one is used when it is null.
		if (photo.getSrcFull() != null) {
			url = photo.getSrcFull();
		} else {
			url = photo.getSrcNormal();
		}

		/**
		 * We need to do some annoying copying with files because of GreenDroid
		 * caching.
		 */
		File local = new File(saveDir, filename);
		File cache = greendroid.a.c.a()
				.b(url);

		try {
			if (!cache.exists()) {
				// We don't have the file in the cache, we need to request it..
				com.turbomanage.httpclient.android.a_2 httpClient = new com.turbomanage.httpclient.android.a_2();
				com.turbomanage.httpclient.l bytes = httpClient.a(url);
				int status = bytes.a();
				// Only a 2xx status writes the file; any other status returns null.
				if ((status >= 200) && (status < 300)) {
					// Write the target file
					ByteArrayInputStream is = new ByteArrayInputStream(
							bytes.b());
					BufferedOutputStream os = new BufferedOutputStream(
							new FileOutputStream(local), 16384);

					int b;
					// Copies one byte at a time; the 16384-byte buffer batches these writes before
					// they reach the file.
					while ((b = is.read()) != -1) {
						os.write(b);
					}
					is.close();
					os.close();
				} else {
					return null;
				}
			} else {
				// createNewFile only makes sure the file exists; the output stream below truncates
				// it anyway.
				if (!local.exists()) {
					local.createNewFile();
				}
				FileChannel source = null;
				FileChannel destination = null;
				try {
					source = new FileInputStream(cache).getChannel();
					destination = new FileOutputStream(local).getChannel();
					// Copies the whole cached file, from position 0 to its size, in one call.
					destination.transferFrom(source, 0, source.size());
				} finally {
					// The channels are closed in finally, so they are released even when the copy
					// throws.
					if (source != null) {
						source.close();
					}

					if (destination != null) {
						destination.close();
					}
				}
			}

			return local;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (com.turbomanage.httpclient.k e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A save needs no start or finish work.
	 */
	@Override
	protected void onTaskStart() {
	}

	@Override
	protected void onTaskFinish() {
	}

	@Override
	protected File doInBackground(Photo... params) {
		return downloadPhoto(params);
	}

	@Override
	protected void onPostExecute(File file) {
		// A failed save or a detached fragment does nothing.
		if (file != null && fragment.isAdded()) {
			if (listener == null) {
				AppHelper.showToast(fragment.getActivity(),
						"Saved Photo as: " + file.getName(), false);
			}

			// The file is scanned as a JPEG, and the listener, which may be null, is passed along.
			MediaScanHelper.scanFiles(fragment.getAppContext(),
					new String[] { file.getAbsolutePath() }, new String[] {
							"image/jpeg" }, listener);
		}
	}

}
