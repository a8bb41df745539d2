/*
 * Image helpers that read a picture through a ContentResolver, bound its size and correct its
 * orientation. resizeToFile and decodeScaled both decode only the bounds first, then compute an
 * aspect-preserving size whose longer side equals the limit. resizeToFile writes its result
 * through the native processor. decodeScaled returns a Bitmap sampled down by a power of two and
 * optionally scaled to the exact size. Both use getFilePath to find a real file for
 * SDK5.getOrientation.
 */
package uk.co.senab.blueNotify;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.handmark.friendcaster.imgproc.NativeImageProcessor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import uk.co.senab.blueNotify.platform.SDK5;

public final class ImageUtils {

	/**
	 * Returns dstFile when the native resize succeeds, the source file itself when it already fits
	 * within maxDimens, and null when the Uri has no file path or the resize fails.
	 */
	public static File resizeToFile(ContentResolver contentResolver, Uri imgUri, File dstFile,
			int maxDimens, int quality) throws FileNotFoundException {
		File result = null;

		// Try to work out stuff from the image
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			InputStream is = contentResolver.openInputStream(imgUri);
			// Only outWidth and outHeight are filled in; if the bounds are not read they are not
			// positive, so the image counts as fitting and the original file is returned.
			BitmapFactory.decodeStream(is, null, options);
		} catch (SecurityException e) {
			e.printStackTrace();
		}

		final String filePath = getFilePath(contentResolver, imgUri);
		if (filePath != null) {

			int imgWidth = options.outWidth;
			int imgHeight = options.outHeight;

			if (imgWidth > maxDimens || imgHeight > maxDimens) {
				int tmpWidth = maxDimens;
				int tmpHeight = maxDimens;
				if (imgWidth > imgHeight) {
					// Example: 4000x3000 with maxDimens 1024 gives 1024x768, while a square image
					// keeps both sides at maxDimens.
					tmpHeight = (imgHeight * maxDimens) / imgWidth;
				} else if (imgWidth < imgHeight) {
					tmpWidth = (imgWidth * maxDimens) / imgHeight;
				}

				if (NativeImageProcessor.resizeAndSaveFile(filePath, dstFile.getAbsolutePath(),
						tmpWidth, tmpHeight, quality, SDK5.getOrientation(filePath))) {
					result = dstFile;
				}
			} else {
				result = new File(filePath);
			}
		}

		return result;
	}

	/**
	 * Returns null on a SecurityException while reading the bounds; otherwise returns the decoded
	 * bitmap, which is null if decoding fails.
	 */
	public static Bitmap decodeScaled(ContentResolver contentResolver, Uri imgUri, int targetDimens,
			boolean resize) throws FileNotFoundException {
		System.gc();

		Bitmap result;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Find image dimens
		options.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeStream(contentResolver.openInputStream(imgUri), null, options);
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		}

		int imgWidth = options.outWidth;
		int imgHeight = options.outHeight;

		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inScaled = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[32 * 1024];

		if (imgWidth > targetDimens || imgHeight > targetDimens) {
			// Calculate the scaled dimens
			int tmpWidth = targetDimens;
			int tmpHeight = targetDimens;
			if (imgWidth > imgHeight) {
				tmpHeight = (imgHeight * targetDimens) / imgWidth;
			} else if (imgWidth < imgHeight) {
				tmpWidth = (imgWidth * targetDimens) / imgHeight;
			}

			AppHelper.logWithTime("Resizing bitmap. Original size: " + imgWidth + "x" + imgHeight
					+ ". Resized: " + tmpWidth + "x" + tmpHeight);

			// Calculate a good sample size
			int sampleSize = 1;
			// Halve while the halved size still reaches the target, so the sampled bitmap never
			// drops below it: 4000x3000 with target 1024 stops at sample size 2, about 2000x1500.
			// The loop changes imgWidth and imgHeight, so the target size and the log line must be
			// computed before it.
			while ((imgWidth / 2) >= targetDimens || (imgHeight / 2) >= targetDimens) {
				imgWidth /= 2;
				imgHeight /= 2;
				sampleSize *= 2;
			}
			options.inSampleSize = sampleSize;

			final InputStream is = contentResolver.openInputStream(imgUri);
			result = BitmapFactory.decodeStream(is, null, options);
			if (resize && result != null) {
				Bitmap tmpBmp = null;
				try {
					// If scaling runs out of memory, the larger sampled bitmap is returned
					// instead.
					tmpBmp = Bitmap.createScaledBitmap(result, tmpWidth, tmpHeight, true);
				} catch (OutOfMemoryError e) {
					// Do nothing
				}

				if (tmpBmp != null) {
					result.recycle();
					result = tmpBmp;
				}
			}
		} else {
			// Just do a decode of the file
			final InputStream is = contentResolver.openInputStream(imgUri);
			result = BitmapFactory.decodeStream(is, null, options);
		}

		if (Build.VERSION.SDK_INT >= 5 && result != null) {
			final String filePath = getFilePath(contentResolver, imgUri);
			if (filePath != null) {
				final int orientation = SDK5.getOrientation(filePath);
				// The orientation is used as degrees of rotation; a value of 0 or less leaves the
				// bitmap unrotated.
				if (orientation > 0) {
					result = rotateBitmap(result, orientation);
				}
			}
		}

		return result;
	}

	/**
	 * Rotates about the centre and recycles the input when a new bitmap is produced; on
	 * OutOfMemoryError the input is returned unrotated.
	 */
	private static Bitmap rotateBitmap(Bitmap bmp, int orientation) {
		if (orientation == 0 || bmp == null) {
			return bmp;
		}

		Matrix matrix = new Matrix();
		matrix.setRotate(orientation, ((float) bmp.getWidth()) / 2, ((float) bmp.getHeight()) / 2);

		Bitmap rotatedBmp = null;
		try {
			rotatedBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix,
					true);

			if (bmp != rotatedBmp) {
				bmp.recycle();
				bmp = rotatedBmp;
			} else {
				rotatedBmp.recycle();
			}

		} catch (OutOfMemoryError e) {
		}

		return bmp;
	}

	public static String getFilePath(final ContentResolver resolver, final Uri uri) {
		String filePath = null;

		// A content Uri is resolved through the DATA column of the first row and a file Uri gives
		// its path directly; any other scheme, or an empty result, yields null.
		if ("content".equals(uri.getScheme())) {
			final String[] filePathColumn = { MediaStore.MediaColumns.DATA };
			final Cursor cursor = resolver.query(uri, filePathColumn, null, null, null);
			if (cursor != null) {
				final int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
				filePath = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
				cursor.close();
			}
		} else if ("file".equals(uri.getScheme())) {
			filePath = uri.getPath();
		}

		return filePath;
	}

	public static File getCameraDirectory() {
		final File albumDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
				"DCIM");
		final File dir = new File(albumDir, "FriendCaster");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

}
