package uk.co.senab.blueNotify.sync;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.media.FaceDetector.Face;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.StatusUpdates;
import android.util.Log;

import com.facebook.android.Facebook;
import com.handmark.friendcaster.account.Account2;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.StatusUpdate;
import uk.co.senab.blueNotify.model.User;

/**
 * Class for managing contacts sync related operations
 */
public final class ContactManager {

	/**
	 * Synchronize raw contacts
	 * 
	 * @param context
	 *            The context of Authenticator Activity
	 * @param account
	 *            the account whose preferences are used
	 * @param accountName
	 *            The name of the account
	 * @param users
	 * @param syncListener
	 */
	public static synchronized void syncContacts(final Context context,
			Account2 account, String accountName, final List<User> users,
			SyncProgressListener syncListener) {
		final ContentResolver resolver = context.getContentResolver();
		final BatchOperation batchOperation = new BatchOperation(context,
				resolver);
		Log.d("ContactManager", "In SyncContacts");

		// MODE_MULTI_PROCESS makes the sync read preferences written by other processes.
		final SharedPreferences prefs = account.getPreferences(context,
				Context.MODE_MULTI_PROCESS);
		final boolean useHiRes = prefs.getBoolean(
				"p_sync_contacts_hi_res", false);
		final boolean cropHiRes = prefs.getBoolean(
				"p_sync_contacts_hi_res_crop", true);
		final boolean updateBirthdays = prefs.getBoolean(
				"p_sync_contacts_birthdays", true);

		// Hi-res photos make each operation larger, so the batch is flushed after 8 operations
		// instead of 25.
		int flushCount = useHiRes ? 8 : 25;

		syncListener.onStart();

		// Hold the current Contact IDs (that we're connected to)
		final HashMap<String, Long> rawContactMap = new HashMap<String, Long>();
		// Maps source id to raw contact id for this account. Entries still present after the loop
		// belong to users no longer listed and are deleted.
		final Cursor cursor = resolver
				.query(RawContacts.CONTENT_URI
						.buildUpon()
						.appendQueryParameter(RawContacts.ACCOUNT_NAME,
								accountName)
						.appendQueryParameter(RawContacts.ACCOUNT_TYPE,
								"com.handmark.friendcaster.pro.account").build(),
						new String[] { BaseColumns._ID, RawContacts.SOURCE_ID },
						null, null, null);

		while (cursor.moveToNext()) {
			final long rawContactId = cursor.getLong(0);
			rawContactMap.put(cursor.getString(1), rawContactId);
		}
		cursor.close();

		int total = users.size();
		int progress = 0;
		int progressPc = -1;
		for (final User u : users) {
			// The lookup matches source id within the account type, not the account name. A result
			// of 0 means no raw contact exists yet.
			final long rawContactId = findRawContactId(resolver, u.getId());

			if (rawContactId != 0) {
				syncContactData(context, resolver, u, useHiRes, cropHiRes,
						updateBirthdays, rawContactId, batchOperation);
			} else {
				final String userId = u.getId();
				final ContactBatchBuilder cw = new ContactBatchBuilder(context, userId,
						accountName, batchOperation);
				cw.addStructuredName(u.getFirstName(), u.getLastName()); // Name
				cw.addProfile(u); // Profile
				if (updateBirthdays) {
					cw.addEvent(u); // Birthdays
				}
				final byte[] data = loadPhoto(context, u, useHiRes, false);
				if (data != null) {
					if (useHiRes && cropHiRes) {
						cw.addPhoto(cropToFace(data));
					} else {
						cw.addPhoto(data);
					}
				}
			}

			progress++;
			// Progress is reported only when it rises at least 3 points, e.g. with 40 users
			// reports fall at 2, 5, 10, 12, and so on. An empty list never reaches this division.
			final int pc = (int) (progress * 100f / total);
			if (pc >= progressPc + 3) {
				syncListener.onProgress(pc, progress, total);
				progressPc = pc;
			}

			// Flushes mid-loop once the threshold is hit; any failure is ignored and the loop
			// continues.
			if (batchOperation.operations.size() >= flushCount) {
				try {
					batchOperation.execute();
				} catch (Exception e) {
				}
			}

			// Users seen in this sync are removed so they survive the delete pass below.
			if (rawContactMap.containsKey(u.getId())) {
				rawContactMap.remove(u.getId());
			}
		}
		try {
			batchOperation.execute();
		} catch (Exception e) {
		}

		// The plain delete flags the row as deleted. The second delete, made as sync adapter,
		// removes the row outright.
		for (final String sourceId : rawContactMap.keySet()) {
			resolver.delete(
					RawContacts.CONTENT_URI,
					RawContacts.ACCOUNT_TYPE
							+ "='com.handmark.friendcaster.pro.account' AND "
							+ RawContacts.SOURCE_ID + "=?",
					new String[] { sourceId });
			resolver.delete(RawContacts.CONTENT_URI.buildUpon()
					.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build(),
					RawContacts.ACCOUNT_TYPE
							+ "='com.handmark.friendcaster.pro.account' AND "
							+ RawContacts.SOURCE_ID + "=?",
					new String[] { sourceId });
		}

		syncListener.onComplete(total);
	}

	/**
	 * Each status is attached to the user's profile data row. Users without such a row are
	 * skipped.
	 */
	public static synchronized void syncStatusUpdates(Context context,
			List<StatusUpdate> statusUpdates) {
		final ContentResolver resolver = context.getContentResolver();
		final BatchOperation batchOperation = new BatchOperation(context,
				resolver);

		final int flushSize = 50;
		final ContentValues values = new ContentValues();

		for (final StatusUpdate u : statusUpdates) {
			final long profileRowId = findProfileDataId(resolver, u.uid);
			// values is reused across iterations, so it is cleared to stop fields carrying over
			// from the previous user.
			values.clear();

			if (profileRowId > 0) {
				values.put(StatusUpdates.DATA_ID, profileRowId);
				values.put(StatusUpdates.STATUS, u.message);
				// Seconds are converted to milliseconds, e.g. 60 becomes 60000.
				values.put(StatusUpdates.STATUS_TIMESTAMP, u.time * 1000L);
				values.put(StatusUpdates.STATUS_RES_PACKAGE,
						context.getPackageName());
				// The icon and label ids are resolved against STATUS_RES_PACKAGE.
				values.put(StatusUpdates.STATUS_ICON, R.drawable.icon);
				values.put(StatusUpdates.STATUS_LABEL, R.string.app_name);
				batchOperation.add(ContactBatchBuilder
						.newInsertBuilder(StatusUpdates.CONTENT_URI, true)
						.withValues(values).build());
			}

			if (batchOperation.operations.size() >= flushSize) {
				try {
					batchOperation.execute();
				} catch (Exception e) {
				}
			}
		}

		try {
			batchOperation.execute();
		} catch (Exception e) {
		}
	}

	/**
	 * Update contact data.
	 * 
	 * @param context
	 *            the Authenticator Activity context
	 * @param resolver
	 *            the ContentResolver to use
	 * @param user
	 *            the User object
	 * @param rawContactId
	 *            the unique Id for this rawContact in contacts provider
	 */
	private static void syncContactData(final Context context,
			final ContentResolver resolver, final User user,
			final boolean hiRes, final boolean hiResCrop,
			final boolean updateBirthdays, final long rawContactId,
			final BatchOperation batchOperation) {
		// Compare the existing data rows with the user's details, then add
		// whatever is missing
		final Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI,
				DataProjection.PROJECTION,
				ContactsContract.Data.RAW_CONTACT_ID + "=?",
				new String[] { String.valueOf(rawContactId) }, null);

		// Used when updating and adding
		final ContactBatchBuilder w = new ContactBatchBuilder(context, rawContactId,
				batchOperation);

		// These flags record which row kinds already exist. Missing kinds are added after the
		// scan.
		boolean foundPhoto = false, foundBirthday = false, foundEmail = false;

		try {
			while (c.moveToNext()) {
				final long existingRowId = c.getLong(0);
				final String existingMimetype = c.getString(1);
				final Uri uri = ContentUris.withAppendedId(
						ContactsContract.Data.CONTENT_URI, existingRowId);

				// ******** Structured Names
				if (existingMimetype
						.equals(StructuredName.CONTENT_ITEM_TYPE)) {
					final String existingGivenName = c.getString(3);
					final String existingFamilyName = c.getString(4);
					w.updateName(uri, existingGivenName, existingFamilyName,
							user.getFirstName(), user.getLastName());
				}

				// ******** Photos
				else if (existingMimetype.equals(Photo.CONTENT_ITEM_TYPE)) {
					// Only the first photo row is updated; any later ones are deleted, so a single
					// photo remains.
					if (!foundPhoto) {
						byte[] currentPhoto = c.getBlob(5);
						// Always write photo
						byte[] newPhoto = loadPhoto(context, user, hiRes, true);
						if (newPhoto != null) {
							if (hiRes && hiResCrop) {
								newPhoto = cropToFace(newPhoto);
							}
							w.updatePhoto(currentPhoto, newPhoto, uri);
						}
						foundPhoto = true;
					} else {
						// Any further photo rows are handed to the writer by
						// their URI
						w.delete(uri);
					}
				}

				else if (existingMimetype.equals(Event.CONTENT_ITEM_TYPE)) {
					if (updateBirthdays) {
						w.updateEvent(uri, user);
					}
					// This is set even when birthday updates are off, so no event gets added
					// below.
					foundBirthday = true;
				}

				else if (existingMimetype.equals(Email.CONTENT_ITEM_TYPE)) {
					// An existing email row is left alone when the user has no address.
					if (user.getEmailAddress() != null) {
						w.updateValue(user.getEmailAddress(),
								c.getString(2),
								uri);
					}
					foundEmail = true;
				}
			}
		} finally {
			c.close();
		}

		if (!foundBirthday && updateBirthdays) {
			w.addEvent(user);
		}

		if (!foundPhoto) {
			byte[] newPhoto = loadPhoto(context, user, hiRes, true);
			if (newPhoto != null) {
				if (hiRes && hiResCrop) {
					newPhoto = cropToFace(newPhoto);
				}
				w.addPhoto(newPhoto);
			}
		}

		if (!foundEmail) {
			final String email = user.getEmailAddress();
			if (email != null) {
				w.addEmail(email);
			}
		}
	}

	/**
	 * Searches the raw contact Id based on a users ID
	 * 
	 * @param resolver
	 *            the ContentProvider resolver
	 * @param userId
	 *            the unique user ID
	 * @return the unique contact ID
	 */
	private static long findRawContactId(final ContentResolver resolver,
			final String userId) {
		final Cursor c = resolver.query(RawContacts.CONTENT_URI,
				RawContactProjection.PROJECTION, RawContacts.ACCOUNT_TYPE
						+ "='com.handmark.friendcaster.pro.account' AND "
						+ RawContacts.SOURCE_ID + "=?",
				new String[] { userId }, null);

		try {
			// Returns the first matching row's id, or 0 when there is none; callers treat 0 as
			// absent.
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private static long findProfileDataId(final ContentResolver resolver,
			final String userId) {
		final Cursor c = resolver.query(ContactsContract.Data.CONTENT_URI,
				ProfileProjection.PROJECTION, ContactsContract.Data.MIMETYPE
						+ "='vnd.android.cursor.item/vnd.handmark.friendcaster.pro.android.profile' AND "
						+ ContactsContract.Data.DATA1 + "=?", new String[] { userId }, null);

		// Stays 0 when the cursor is null or nothing matches; syncStatusUpdates only acts on
		// values above 0.
		long profileDataId = 0;
		try {
			if (c != null && c.moveToFirst()) {
				profileDataId = c.getLong(0);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return profileDataId;
	}

	/**
	 * Downloads a {@link User} object's photo into a {@code byte[]}.
	 * 
	 * @param context
	 *            the application's context
	 * @param user
	 *            the User object
	 * @param hiRes
	 *            true if we're downloading a hi-res image
	 * @param useCache
	 *            passed on to the download
	 * @return the downloaded photo bytes
	 */
	private static byte[] loadPhoto(Context context, User user,
			final boolean hiRes, final boolean useCache) {
		final String url;
		if (hiRes) {
			// The hi-res request is square, capped at both screen width and 720, e.g. width 1080
			// gives 720x720 and width 480 gives 480x480.
			int maxDimen = Math.min(context.getResources().getDisplayMetrics().widthPixels, 720);
			final Point size = new Point(maxDimen, maxDimen);
			url = new StringBuilder(64).append(Facebook.getGraphUrl(false))
					.append(user.getId()).append("/picture")
					.append("?width=" + size.x + "&height=" + size.y).toString();
		} else {
			url = AppHelper.buildPictureUrl(false, user.getId(), 3);
		}

		return AppHelper.fetchUrlBytes(url, useCache);
	}

	/**
	 * Crop an image to a face.
	 * 
	 * @param lowResPhoto to use
	 * @return resulting photo bytes
	 */
	private static byte[] cropToFace(final byte[] lowResPhoto) {
		final BitmapFactory.Options bfo = new BitmapFactory.Options();
		bfo.inPreferredConfig = Config.RGB_565; // Reduce memory usage
															// per pixel

		Bitmap bitmap = BitmapFactory.decodeByteArray(lowResPhoto, 0,
				lowResPhoto.length, bfo);
		if (bitmap != null) {
			// Bitmap now has the decoded bitmap
			try {
				// Detect a face
				final Face[] faces = new Face[1];
				// The detector looks for at most one face; faces[0] stays null when none is found.
				final FaceDetector fd = new FaceDetector(bitmap.getWidth(),
						bitmap.getHeight(), 1);
				fd.findFaces(bitmap, faces);
				final Face f = faces[0];

				// Determine cropping bounds
				final int h = bitmap.getHeight(), w = bitmap.getWidth();
				// The crop is a square of the shorter side, moved only along the longer axis. E.g.
				// w=400, h=600, face mid y=500: side 400, y = 500-200 = 300, clamped to 600-400 =
				// 200.
				final boolean isHorzl = h > w;
				final int side = Math.min(h, w), halfSide = side / 2;
				int x = 0, y = 0;

				if (f != null) {
					// A face was detected, find the midpoint
					PointF midPoint = new PointF();
					f.getMidPoint(midPoint);
					if (isHorzl) {
						y = Math.max(0, (int) midPoint.y - halfSide);
						y = Math.min(y, h - side); // Bottom bounds
					} else {
						x = Math.max(0, (int) midPoint.x - halfSide);
						x = Math.min(x, w - side);
					}
				} else {
					// No face, so make a guess at an area
					if (isHorzl) {
						// Middle
						y = (h - side) / 2;
					} else {
						// Middle
						x = (w - side) / 2;
					}
				}

				// The crop is side by side pixels starting at (x, y).
				Bitmap newBmp = Bitmap.createBitmap(bitmap, x, y, side, side,
						null, true);
				if (newBmp != null) {
					// All good so replace the bytes
					ByteArrayOutputStream imageBuilder = new ByteArrayOutputStream(
							16 * 1024);
					// The crop is re-encoded as JPEG at quality 85, whatever the input format was.
					newBmp.compress(Bitmap.CompressFormat.JPEG, 85, imageBuilder);
					final byte[] bytes = imageBuilder.toByteArray();
					newBmp.recycle();

					return bytes;
				}
			} finally {
				// The decoded source is recycled on every path, including when createBitmap
				// returns null.
				bitmap.recycle();
			}
		}

		// Decoding or cropping gave nothing, so just return the given bytes
		return lowResPhoto;
	}

}
