/*
 * Uploads queued photos and videos to Facebook in the background while keeping a progress
 * notification and an optional listener up to date. Callers bind, then pass uploads to
 * enqueueUploads, which adds them to the shared queue and starts the service. onHandleIntent then
 * works through the queue on the IntentService worker thread: it dispatches each item by type,
 * records success and time, saves it through FacebookService and only then removes it. Progress
 * callbacks update the same notification builder and re-arm a two-minute timer that switches the
 * notification to its result state if progress stalls. A partial wake lock is taken in onCreate
 * and released in onDestroy.
 */
package uk.co.senab.blueNotify.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.obderen.progress.ProgressListener;
import com.facebook.android.Facebook;
import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountManager2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

import uk.co.senab.blueNotify.AnalyticsTracker;
import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.DatabaseHelper;
import uk.co.senab.blueNotify.DatabaseHelperManager;
import uk.co.senab.blueNotify.ImageUtils;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.Page;
import uk.co.senab.blueNotify.model.PhotoUpload;

public class PhotoUploadService extends IntentService {

	/**
	 * Shared between binder callers and the worker thread, hence the ConcurrentLinkedQueue created
	 * in onCreate. The item being uploaded stays at the head until it finishes, so anyone reading
	 * the queue sees it first.
	 */
	Queue<PhotoUpload> uploadQueue;

	NotificationManager notificationManager;
	private ContentResolver contentResolver;

	NotificationCompat.Builder notificationBuilder;

	/**
	 * totalUploads grows with every enqueued batch and feeds the "current/total" text; the other
	 * three count items of the current run. All four are reset to zero after the queue empties.
	 */
	int totalUploads = 0, successCount = 0, failureCount = 0, processedCount = 0;
	UploadListener uploadListener;

	private Account2 sessionManager;
	private PowerManager.WakeLock wLock;

	/**
	 * Only true while onHandleIntent is looping. Start intents that arrive during a run are
	 * handled after it ends, find the queue empty and return.
	 */
	private boolean isUploading = false;
	private final Object UPLOAD_LOCK = new Object();

	private final IBinder serviceBinder = new ServiceBinder(this);

	/**
	 * Built together with the service instance on the main thread, so the timeout and listener
	 * runnables run there, not on the worker thread.
	 */
	Handler deferredHandler = new Handler();
	private UploadUpdateTask uploadUpdateRunnable = new UploadUpdateTask();
	private QueueUpdateTask queueUpdateRunnable = new QueueUpdateTask();

	private Facebook facebook;

	public PhotoUploadService() {
		super("UploadService");
		facebook = AppHelper.createFacebook();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		contentResolver = getContentResolver();
		sessionManager = AccountManager2.getActiveAccount(getApplicationContext());
		sessionManager.validateSession(getApplicationContext(), facebook);

		// Give us a wake lock
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		wLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UploadService");
		// Not reference-counted, so the single release in onDestroy frees it no matter how often
		// acquire is called.
		wLock.setReferenceCounted(false);
		wLock.acquire();

		uploadQueue = new ConcurrentLinkedQueue<PhotoUpload>();
	}

	@Override
	public void onDestroy() {
		if (wLock.isHeld()) {
			wLock.release();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent arg0) {
		// The intent itself carries nothing; the queue is the only source of work.
		if (uploadQueue.isEmpty() || isUploading) {
			return;
		}

		boolean uploadStatus;
		FacebookService service = new FacebookService(PhotoUploadService.this, sessionManager, null);

		synchronized (UPLOAD_LOCK) {
			isUploading = true;
		}

		// Show the result notification if no progress is reported for two minutes
		deferredHandler.removeCallbacks(progressRunnable);
		// 1000 * 60 * 2 = 120000 ms.
		deferredHandler.postDelayed(progressRunnable, 1000 * 60 * 2);

		// NotificationManager
		notificationBuilder = new NotificationCompat.Builder(this);
		notificationBuilder.setSmallIcon(R.drawable.icon);
		notificationBuilder.setTicker(getString(R.string.upload));
		notificationBuilder.setOngoing(true);
		// Below API 14 a custom RemoteViews layout draws the bar. From 14 the builder shows an
		// indeterminate bar until the first progress callback sets a real value.
		if (Build.VERSION.SDK_INT < 14) {
			RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_upload);
			contentView.setProgressBar(R.id.progressBar, 100, 0, false);
			contentView.setTextViewText(R.id.uploadingText, getString(R.string.upload_uploading) + ":");
			notificationBuilder.setContent(contentView);
		} else {
			notificationBuilder.setProgress(0, 0, true);
			notificationBuilder.setContentTitle(getString(R.string.upload_uploading));
		}

		Intent notificationIntent = IntentFactory.manageUploadsIntent(0);

		// Request code 601 and notification id 4540 are reused by the result notification, so it
		// replaces this one instead of adding a second.
		PendingIntent contentIntent = PendingIntent.getActivity(PhotoUploadService.this, 601, notificationIntent, 0);
		notificationBuilder.setContentIntent(contentIntent);

		notificationManager.notify(4540, notificationBuilder.build());
		// Passing null reports that a run has started with no current item yet.
		postUploadUpdate(null);

		while (!uploadQueue.isEmpty()) {
			PhotoUpload upload;
			synchronized (UPLOAD_LOCK) {
				// peek rather than poll: the item stays visible in the queue to listeners while it
				// uploads, and it is removed only after it has been saved.
				upload = uploadQueue.peek();
			}

			// Each upload starts with the user's token: a page upload sets its page's
			sessionManager.validateSession(getApplicationContext(), facebook);
			// Type 0 is a photo and type 1 a video; any other type counts as a success without any
			// network request.
			switch (upload.getType()) {
				case 0:
					uploadStatus = uploadPhoto(upload);
					break;
				case 1:
					uploadStatus = uploadVideo(upload);
					break;
				default:
					uploadStatus = true;
			}

			// Progress listeners show processedCount + 1 as the position of the item in flight.
			processedCount++;

			if (uploadStatus) {
				successCount++;
				upload.setSuccessful(true);

			} else {
				failureCount++;
				upload.setSuccessful(false);
			}

			upload.setTime(System.currentTimeMillis());

			// Save to cache
			service.savePhotoUpload(upload);

			// Removal comes after saving, so an item is never missing from both the queue and the
			// cache.
			uploadQueue.poll();

			postUploadUpdate(upload);

			// Fires only after poll, so the listener receives the already shortened queue.
			if (uploadListener != null) {
				queueUpdateRunnable.setUpload(upload);
				deferredHandler.removeCallbacks(queueUpdateRunnable);
				deferredHandler.post(queueUpdateRunnable);
			}

		}
		service.clearUserCache();

		synchronized (UPLOAD_LOCK) {
			isUploading = false;
		}

		final int finalSuccessCount = successCount;
		final int finalFailureCount = failureCount;

		showResultNotification(finalSuccessCount);

		// The reset must come after showResultNotification, which reads totalUploads for its
		// summary text.
		processedCount = successCount = failureCount = totalUploads = 0;
	}

	/**
	 * Posts to "<userId>/videos", or "me/videos" when no user id is set, and streams straight from
	 * the content URI with the caption as title. Returns true only when the response JSON has "id"
	 * and no "error", and stores that id as the Facebook id. Any exception is logged and returns
	 * false.
	 */
	private boolean uploadVideo(PhotoUpload upload) {

		// First check if it's a page upload
		String albumId = upload.getUserId();
		if (albumId == null) {
			albumId = "me";
		}

		String _url = "/videos";
		// For example, user id "123" gives "123/videos".
		_url = albumId + _url;

		ContentResolver resolver = contentResolver;
		boolean result = false;
		try {
			Bundle params = new Bundle();
			BufferedInputStream buf = new BufferedInputStream(resolver.openInputStream(upload.getUri()));

			final String caption = upload.getCaption();
			if (caption != null) {
				params.putString("title", caption);
			}

			ProgressListener progressListener = new ProgressListener() {
				private int lastReported = -1;

				@Override
				public void onProgress(int progress) {
					// Throttles updates: starting from -1, the first report happens at 6 or more,
					// and each later one needs a rise of 7. Steps of 1 from 0 report at 6, 13, 20
					// and so on.
					if (progress >= lastReported + 7) {
						lastReported = progress;
						upload.setProgress(progress);

						// With two items done out of five, this shows "3/5".
						final int currentUpload = processedCount + 1;

						// Reset the timeout
						deferredHandler.removeCallbacks(progressRunnable);
						deferredHandler.postDelayed(progressRunnable, 1000 * 60 * 2);

						if (Build.VERSION.SDK_INT < 14) {
							RemoteViews contentView = notificationBuilder.getContent();
							contentView.setProgressBar(R.id.progressBar, 100, upload.getProgress(), false);
							contentView.setTextViewText(R.id.uploadingProgText, currentUpload + "/" + totalUploads);
							notificationBuilder.setContent(contentView);
						} else {
							notificationBuilder.setProgress(100, upload.getProgress(), false);
							notificationBuilder.setContentText(currentUpload + "/" + totalUploads);
						}

						notificationManager.notify(4540, notificationBuilder.build());
						postUploadUpdate(upload);
					}
				}
			};

			// The returned string is parsed as JSON below; a null leaves result false.
			String jsonResult = facebook.a(_url, params, "POST", buf, "video.3gp", progressListener);

			if (jsonResult != null) {
				JSONObject json = new JSONObject(jsonResult);
				if (json.has("error")) {
					result = false;
				} else {
					if (json.has("id")) {
						result = true;
						upload.setFbId(json.getString("id"));
					}
				}
			}

		} catch (Exception e) {
			AppHelper.logExceptionToFile(getApplicationContext(), e);
		}

		return result;
	}

	/**
	 * Picks the target first. A user id means the page's cached token is passed to facebook.b when
	 * found, and the photo goes to that id. A null album fails at once. "NEWALBUM" creates the
	 * album before uploading. The chosen image is then scaled into a temporary JPEG, streamed with
	 * the caption as message, and the temporary file is deleted afterwards.
	 */
	private boolean uploadPhoto(PhotoUpload upload) {
		boolean result = false;
		String albumId = upload.getAlbumId();
		String albumName = upload.getAlbumName();

		// First check if it's a page upload
		final String USER_ID = upload.getUserId();
		final int quality = upload.getQuality();

		String URLBase;
		if (USER_ID != null) {
			String token = getPageToken(USER_ID);
			if (token != null) {
				facebook.b(token);
			}
			albumId = USER_ID;
		} else if (albumId == null) {
			return false;
		} else if (albumId.equals("NEWALBUM")) {
			albumId = createAlbum(albumName);

			if (albumId != null) {

				// Check if there are other uploads which need the new albumId
				for (PhotoUpload thisUpload : uploadQueue) {
					if ("NEWALBUM".equals(thisUpload.getAlbumId())) {
						thisUpload.setAlbumId(albumId);
					}
				}
			}
		}

		URLBase = albumId + "/photos";

		ContentResolver resolver = contentResolver;
		try {
			Bundle params = new Bundle();
			// An edited image takes precedence over the original.
			Uri imageUri = upload.hasEditedUri() ? upload.getEditedUri() : upload.getUri();

			// Resize the image
			File f = new File(ImageUtils.getCameraDirectory(), "upload_tmp.jpg");
			File scaledImage = PhotoUploadService.scaleImageToFile(contentResolver, imageUri, quality, f);
			if (scaledImage == null || !scaledImage.exists()) {
				return false;
			}

			final String caption = upload.getCaption();
			if (caption != null) {
				params.putString("message", caption);
			}

			// Get a BufferedInputStream of the resized image
			BufferedInputStream buf = new BufferedInputStream(new FileInputStream(scaledImage));

			ProgressListener progressListener = new ProgressListener() {

				private int lastReported = -1;

				@Override
				public void onProgress(int progress) {
					if (progress >= lastReported + 7) {
						lastReported = progress;
						upload.setProgress(progress);

						final int currentUpload = processedCount + 1;

						// Reset the timeout
						deferredHandler.removeCallbacks(progressRunnable);
						deferredHandler.postDelayed(progressRunnable, 1000 * 60 * 2);

						if (Build.VERSION.SDK_INT < 14) {
							RemoteViews contentView = notificationBuilder.getContent();
							contentView.setProgressBar(R.id.progressBar, 100, upload.getProgress(), false);
							contentView.setTextViewText(R.id.uploadingProgText, currentUpload + "/" + totalUploads);
							notificationBuilder.setContent(contentView);
						} else {
							notificationBuilder.setProgress(100, upload.getProgress(), false);
							notificationBuilder.setContentText(currentUpload + "/" + totalUploads);
						}

						notificationManager.notify(4540, notificationBuilder.build());
						postUploadUpdate(upload);
					}
				}
			};

			String jsonResult = facebook.a(URLBase, params, "POST", buf, "video.3gp", progressListener);

			if (jsonResult != null) {
				JSONObject json = new JSONObject(jsonResult);
				if (json.has("error")) {
					result = false;
				} else {
					if (json.has("id")) {
						result = true;
						upload.setFbId(json.getString("id"));
					}
				}
			}

			// Delete the resized image
			if (f.equals(scaledImage))
				scaledImage.delete();
		} catch (Exception e) {
			AppHelper.logExceptionToFile(getApplicationContext(), e);
			result = false;
		}

		return result;
	}

	/**
	 * Maps the quality index to a target size and JPEG quality: 0 gives 600/75, 1 gives 640/80, 3
	 * gives 1280/85, 4 gives 2048/85, and 2 or any other value keeps 720/85. It tries
	 * ImageUtils.resizeToFile first and falls back to decoding a scaled Bitmap and compressing it
	 * into f. Returns f only if the file exists afterwards, otherwise null.
	 */
	private static File scaleImageToFile(ContentResolver resolver, Uri uri, int selectedSize, File f)
			throws FileNotFoundException {

		if (uri == null || resolver == null)
			return null;

		int chosenSize = 720, compression = 85;

		switch (selectedSize) {
			case 0:
				chosenSize = 600;
				compression = 75;
				break;
			case 1:
				chosenSize = 640;
				compression = 80;
				break;
			case 2:
				break;
			case 3:
				chosenSize = 1280;
				break;
			case 4:
				chosenSize = 2048;
				break;
		}

		// Clearing any leftover file means the existence checks below reflect only this call.
		if (f.exists()) {
			f.delete();
		}

		// resizeToFile is only tried from API 8; any exception or missing file drops through to
		// the Bitmap fallback.
		if (Build.VERSION.SDK_INT >= 8) {
			try {
				File scaledFile = ImageUtils.resizeToFile(resolver, uri, f, chosenSize, compression);

				if (scaledFile != null && scaledFile.exists()) {
					return scaledFile;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// If we haven't made the scaled image yet, do it manually
		Bitmap bitmap = ImageUtils.decodeScaled(resolver, uri, chosenSize, true);

		// Create the file
		if (bitmap != null) {
			try {
				f.createNewFile();
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
				bitmap.compress(Bitmap.CompressFormat.JPEG, compression, bos);
				bos.close();
				bitmap.recycle();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return (f != null && f.exists()) ? f : null;
	}

	/**
	 * POSTs the album name to "me/albums" and returns the response's "id". optString yields an
	 * empty string when "id" is absent. On any exception it shows a toast, logs the error and
	 * returns null.
	 */
	private String createAlbum(String albumName) {
		String albumId = null;

		try {
			Bundle params = new Bundle();
			params.putString("name", albumName);
			String result = facebook.request("me/albums", params, "POST");

			JSONObject data = new JSONObject(result);
			albumId = data.optString("id");
		} catch (Exception e) {
			AppHelper.showToast(this, "Couldn't create new album", false);
			AppHelper.logExceptionToFile(getApplicationContext(), e);
		}

		return albumId;
	}

	/**
	 * Runs on deferredHandler when two minutes pass without progress, showing the result using the
	 * current successCount while the run may still be going.
	 */
	Runnable progressRunnable = new Runnable() {

		@Override
		public void run() {
			showResultNotification(successCount);
		}
	};

	/**
	 * Cancels any pending timeout, and does nothing if no run has built a notification yet. The
	 * title reads success when at least one upload succeeded, otherwise failed; for example, 0 of
	 * 3 succeeded gives the failed title. The bar is set full, the text comes from the "uploaded"
	 * plural for totalUploads, and the notification becomes dismissible and auto-cancelling.
	 */
	private void showResultNotification(int finalSuccessCount) {
		deferredHandler.removeCallbacks(progressRunnable);

		if (notificationBuilder == null) {
			return;
		}

		if (finalSuccessCount > 0) {
			if (Build.VERSION.SDK_INT < 14) {
				RemoteViews contentView = notificationBuilder.getContent();
				contentView.setTextViewText(R.id.uploadingText, getString(R.string.upload_success_pref) + ":");
				notificationBuilder.setContent(contentView);
			} else {
				notificationBuilder.setTicker(getString(R.string.upload_success_pref));
				notificationBuilder.setContentTitle(getString(R.string.upload_success_pref));
			}
			AnalyticsTracker.logEvent("upload_photo_success", false, true);
		} else {
			if (Build.VERSION.SDK_INT < 14) {
				RemoteViews contentView = notificationBuilder.getContent();
				contentView.setTextViewText(R.id.uploadingText, getString(R.string.upload_failed) + ":");
				notificationBuilder.setContent(contentView);
			} else {
				notificationBuilder.setContentTitle(getString(R.string.upload_failed) + ":");
				notificationBuilder.setTicker(getString(R.string.upload_failed) + ":");
			}
		}

		if (Build.VERSION.SDK_INT < 14) {
			RemoteViews contentView = notificationBuilder.getContent();
			contentView.setProgressBar(R.id.progressBar, 100, 100, false);

			// totalUploads both chooses the plural form and fills its format argument.
			String sumText = getResources().getQuantityString(R.plurals.uploaded, totalUploads, totalUploads);
			contentView.setTextViewText(R.id.uploadingProgText, sumText);
			notificationBuilder.setContent(contentView);
		} else {
			notificationBuilder.setProgress(100, 100, false);
			notificationBuilder.setContentText(getResources().getQuantityString(R.plurals.uploaded, totalUploads, totalUploads));
		}

		// What happens when the notification item is clicked
		Intent notificationIntent = IntentFactory.manageUploadsIntent(1);

		// FLAG_UPDATE_CURRENT replaces the extras of the pending intent 601 created at the start
		// of the run with those of manageUploadsIntent(1).
		PendingIntent contentIntent = PendingIntent.getActivity(PhotoUploadService.this, 601, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notificationBuilder.setContentIntent(contentIntent);
		notificationBuilder.setOngoing(false);
		notificationBuilder.setAutoCancel(true);

		notificationManager.notify(4540, notificationBuilder.build());
	}

	/**
	 * Looks the page up in the active account's database. Returns null when the page id is null,
	 * the page isn't cached, or the query throws SQLException. The helper is released by name on
	 * every path.
	 */
	private String getPageToken(String pageId) {
		final String userId = AccountManager2.getActiveAccount(getApplicationContext()).getUserId();
		final DatabaseHelper dbHelper = DatabaseHelperManager.getHelper(this, userId);
		String token = null;

		if (pageId != null) {
			try {
				Page cachedPage = Page.findUserPageById(dbHelper, pageId);

				if (cachedPage != null) {
					token = cachedPage.getAccessToken();
				}
			} catch (SQLException e) {
				e.printStackTrace();
				AppHelper.logExceptionToFile(getApplicationContext(), e);
			}
		}

		DatabaseHelperManager.releaseHelperByName(this, userId);
		return token;
	}

	/**
	 * One shared runnable holds only the latest upload, and any pending post is removed before
	 * re-posting, so rapid updates collapse into a single callback with the newest item.
	 */
	final void postUploadUpdate(PhotoUpload upload) {
		if (uploadListener != null) {
			uploadUpdateRunnable.setUpload(upload);
			deferredHandler.removeCallbacks(uploadUpdateRunnable);
			deferredHandler.post(uploadUpdateRunnable);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return serviceBinder;
	}

	/**
	 * Null or empty lists are ignored. Adding the items and raising the total happen under the
	 * lock, then startService delivers an intent to onHandleIntent, which begins a run unless one
	 * is already under way.
	 */
	public final void enqueueUploads(List<PhotoUpload> uploads) {
		if (uploads != null && uploads.size() != 0) {
			synchronized (UPLOAD_LOCK) {
				uploadQueue.addAll(uploads);
				totalUploads += uploads.size();
			}

			startService(new Intent(this, PhotoUploadService.class));
		}
	}

	public final void setUploadListener(UploadListener listener) {
		this.uploadListener = listener;
	}

	/**
	 * Returns the live queue that the worker thread polls.
	 */
	public final Queue<PhotoUpload> getUploadQueue() {
		return uploadQueue;
	}

	/**
	 * The single instance is reused, so run reports whichever upload was set last before it
	 * executes.
	 */
	private class UploadUpdateTask implements Runnable {

		PhotoUpload upload;

		public final void setUpload(PhotoUpload upload) {
			this.upload = upload;
		}

		@Override
		public final void run() {
			uploadListener.onUploadUpdated(uploadQueue, upload);
		}
	}

	/**
	 * The stored upload is set but run passes only the queue to the listener.
	 */
	private class QueueUpdateTask implements Runnable {

		PhotoUpload upload;

		public final void setUpload(PhotoUpload upload) {
			this.upload = upload;
		}

		@Override
		public final void run() {
			uploadListener.onUploadsChanged(uploadQueue);
		}
	}

}
