/*
 * Helpers for loading and sizing bitmaps. getScale picks a power-of-two sample factor, and
 * decodeStream applies it to options from an earlier bounds read. calculateDstRect fits a source
 * aspect ratio into size limits, and createScaledBitmap draws the source into a new bitmap of that
 * rectangle. convertDpToPixel turns density-independent sizes into pixels, and all methods are
 * static with no shared state.
 */
package com.valdedex.effects_sdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import java.io.InputStream;

class ImageUtils {

    /**
     * Halves each dimension until it fits, doubling a per-axis factor, then returns the smaller
     * factor so at least one side stays at or above its target; e.g. 1000x500 into 300x300 gives
     * scaleX 4 (1000→500→250), scaleY 2, so 2.
     */
    public static int getScale(int width, int height, int targetWidth, int targetHeight) {
        // Returned when the image already fits the target bounds
        int scale = 2;
        if(height > targetHeight || width > targetWidth) {
            int scaleX = 1;
            while(width > targetWidth) {
                width /= 2;
                scaleX <<= 1;
            }
            int scaleY = 1;
            while(height > targetHeight) {
                height /= 2;
                scaleY <<= 1;
            }
            scale = Math.min(scaleX, scaleY);
        }
        return scale;
    }

    public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight) {
        Rect srcRect = new Rect(0, 0, src.getWidth(), src.getHeight());
        Rect dstRect = calculateDstRect(src.getWidth(), src.getHeight(), dstWidth, dstHeight);
        Bitmap dst = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dst);
        // Filtering smooths the output when the draw shrinks or enlarges the source.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(src, srcRect, dstRect, paint);
        return dst;
    }

    /**
     * Keeps the source aspect ratio, filling the limit's width when the source is relatively wider
     * and its height otherwise; e.g. 400x200 into 100x100 gives 100x50.
     */
    public static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidthLimit, int dstHeightLimit) {
        Rect rect;
        float srcAspect = ((float)srcWidth) / srcHeight;
        float dstAspect = ((float)dstWidthLimit) / dstHeightLimit;
        if (srcAspect > dstAspect) {
            rect = new Rect(0, 0, dstWidthLimit, (int)(dstWidthLimit / srcAspect));
        } else {
            rect = new Rect(0, 0, (int)(srcAspect * dstHeightLimit), dstHeightLimit);
        }
        return rect;
    }

    /**
     * Expects options whose outWidth and outHeight were filled by a bounds-only decode; clearing
     * inJustDecodeBounds makes this call read pixels, and scale stays 1 when the image already
     * fits.
     */
    public static Bitmap decodeStream(InputStream is, BitmapFactory.Options options, int targetWidth, int targetHeight) {
        int scale = 1;
        Bitmap bmp;
        if (options.outHeight > targetHeight || options.outWidth > targetWidth) {
            scale = getScale(options.outWidth, options.outHeight, targetWidth, targetHeight);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        bmp = BitmapFactory.decodeStream(is, null, options);
        return bmp;
    }

    public static int convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 3dp at density 1.5 gives
        // 4.5 + 0.5, so 5.
        return (int) (dp * metrics.density + 0.5f);
    }
}
