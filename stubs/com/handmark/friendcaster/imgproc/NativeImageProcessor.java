/*
 * Stand-in for the app's native image library (com.handmark.friendcaster.imgproc, JNI code that can't be had):
 * the same resize, turn and JPEG save, done with android.graphics.
 */
package com.handmark.friendcaster.imgproc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class NativeImageProcessor {

	/** Saves the image file src to dst as a JPEG of the given size and quality, turned by degrees; false on failure. */
	public static boolean resizeAndSaveFile(String src, String dst, int width, int height, int quality, int degrees) {
		Bitmap bitmap = BitmapFactory.decodeFile(src);
		if (bitmap == null) {
			return false;
		}
		Matrix matrix = new Matrix();
		matrix.setScale(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
		matrix.postRotate(degrees);
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		try (OutputStream out = new FileOutputStream(dst)) {
			return result.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			return false;
		}
	}
}
