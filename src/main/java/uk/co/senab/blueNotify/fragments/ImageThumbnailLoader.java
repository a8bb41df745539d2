/*
 * Decodes a scaled bitmap for one URI when run, then posts a second task to the target ImageView's
 * thread to show it. The bitmap is shown only if the view still carries that URI as its tag, so a
 * view rebound in the meantime ignores a stale result.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import java.io.FileNotFoundException;

import uk.co.senab.blueNotify.ImageUtils;

final class ImageThumbnailLoader implements Runnable {
    final ContentResolver resolver;
    final Uri uri;
    final ImageView target;
    final int size;


    ImageThumbnailLoader(ContentResolver contentResolver, Uri uri, ImageView imageView, int size) {
        resolver = contentResolver;
        this.uri = uri;
        target = imageView;
        this.size = size;
    }

    @Override
    public final void run() {
        try {
            final Bitmap bitmap = ImageUtils.decodeScaled(resolver, uri, size, false);
            target.post(new Runnable() {
                @Override
                public final void run() {
                    // A mismatched tag, including a null tag, means the bitmap is dropped.
                    if (uri.equals((Uri) target.getTag())) {
                        target.setImageBitmap(bitmap);
                    }
                }
            });
        } catch (FileNotFoundException e) {
            // A missing file is only logged, and the view keeps its current image.
            e.printStackTrace();
        }
    }
}
