/*
 * Builds a video thumbnail: content URIs are resolved to a file path through ImageUtils, and other
 * URIs use their path directly.
 */
package uk.co.senab.blueNotify.platform;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import uk.co.senab.blueNotify.ImageUtils;

public class SDK8 {

    public static Bitmap getVideoThumbnail(Context context, Uri mediaItemUri) {
        final Bitmap frame;
        String mediaPath;
        if ("content".equals(mediaItemUri.getScheme())) {
            mediaPath = ImageUtils.getFilePath(context.getContentResolver(), mediaItemUri);
        } else {
            mediaPath = mediaItemUri.getPath();
        }
        // ThumbnailUtils decodes a mini-kind frame and returns null when the video can't be
        // decoded.
        frame = ThumbnailUtils.createVideoThumbnail(mediaPath, MediaStore.Video.Thumbnails.MINI_KIND);
        return frame;
    }

}
