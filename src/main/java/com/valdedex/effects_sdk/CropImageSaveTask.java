/*
 * Crops the photo at full resolution while the screen shows a smaller preview, then saves the
 * result. onPreExecute hides the crop overlay, records the preview size and position, and shows a
 * progress dialog. doBackground swaps in the full image, or the scaled photo if that fails, and
 * sets the preview-to-output ratios. onPostExecute maps the crop square through those ratios, cuts
 * that region out and passes it to saveOutput. resetImageView then restores the state recorded in
 * onPreExecute.
 */
package com.valdedex.effects_sdk;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Loads the full size photo in the background, crops it to the crop square and saves the result.
 */
class CropImageSaveTask extends AbstractAsync
{
    ProgressDialog dialog;
    /**
     * The preview bitmap shown before the full image is loaded; resetImageView puts it back if
     * doBackground replaced it.
     */
    Bitmap oldBitmap;
    /**
     * Preview position and size, captured in onPreExecute, so resetImageView can undo the
     * full-size layout used while rendering the crop.
     */
    int oldLeftPos;
    int oldScaledImageHeight;
    int oldScaledImageWidth;
    int oldTopPos;
    final CropImage cropImage;
    /**
     * Starts false and is only read here; while it stays false onPostExecute runs the crop and
     * save.
     */
    boolean error;

    CropImageSaveTask(CropImage cropimage)
    {
        super();
        cropImage = cropimage;
        error = false;
    }

    protected void onPreExecute()
    {
        cropImage.darkCovering.setVisibility(8);
        cropImage.cropSquare.setVisibility(8);
        oldScaledImageWidth = cropImage.scaledImageWidth;
        oldScaledImageHeight = cropImage.scaledImageHeight;
        oldLeftPos = cropImage.mImageView.getLeftPosition();
        oldTopPos = cropImage.mImageView.getTopPosition();
        dialog = new ProgressDialog(cropImage);
        dialog.setMessage(cropImage.getString(R.string.saving));
        dialog.show();
    }

    protected void doBackground()
    {
        // Original-to-preview ratios; they are replaced below according to which bitmap actually
        // loaded.
        cropImage.widthRatio = (float)cropImage.originalBitmapWidth / (float)cropImage.scaledImageWidth;
        cropImage.heightRatio = (float)cropImage.originalBitmapHeight / (float)cropImage.scaledImageHeight;
        oldBitmap = cropImage.mDisplayBitmap;
        cropImage.loadFullImagePhoto();
        if (cropImage.mDisplayBitmap != null)
        {
            cropImage.mImageView.setImageBitmap(cropImage.mDisplayBitmap);
            // Ratios turn preview pixels into bitmap pixels: a 2000 px wide bitmap shown 800 px
            // wide gives 2.5. The scaled size then becomes the full size, so the render in
            // onPostExecute is at full resolution.
            cropImage.widthRatio = (float)cropImage.mDisplayBitmap.getWidth() / (float)cropImage.scaledImageWidth;
            cropImage.heightRatio = (float)cropImage.mDisplayBitmap.getHeight() / (float)cropImage.scaledImageHeight;
            cropImage.scaledImageWidth = cropImage.mDisplayBitmap.getWidth();
            cropImage.scaledImageHeight = cropImage.mDisplayBitmap.getHeight();
        }
        // If the full image could not be loaded, the preview photo is cropped instead, one to one.
        if (cropImage.mDisplayBitmap == null)
        {
            cropImage.loadScaledPhoto();
            cropImage.mImageView.setImageBitmap(cropImage.mDisplayBitmap);
            cropImage.heightRatio = 1.0F;
            cropImage.widthRatio = 1.0F;
        }
    }

    protected void onPostExecute(Void void1)
    {
        if (!error)
        {
            cropImage.mSaving = false;
            cropImage.findViewById(R.id.useButton).setEnabled(true);
            // The crop area is inset by half a corner and its size is the drag size minus one
            // corner. With corner 20, rect.left 110 and image left 50, i1 = 10 + 60 = 70. With
            // widthRatio 2.5, k1 = 175, and a drag width of 220 gives k = 200, so the source spans
            // 175 to 675.
            int i = cropImage.cropSquare.getCornerSize();
            int j = i / 2;
            Rect rect = new Rect();
            cropImage.cropSquare.setRect(rect);
            int k = cropImage.cropSquare.getDragWidth() - i;
            int l = cropImage.cropSquare.getDragHeight() - i;
            // Clamped at zero so a square dragged past the image's left or top edge starts at that
            // edge.
            int i1 = Math.max(0, j + (rect.left - cropImage.mImageView.getLeftPosition()));
            int j1 = Math.max(0, j + (rect.top - cropImage.mImageView.getTopPosition()));
            Rect rect1 = new Rect();
            int k1 = (int)((float)i1 * cropImage.widthRatio);
            int l1 = (int)((float)j1 * cropImage.heightRatio);
            int i2 = k1 + (int)((float)k * cropImage.widthRatio);
            int j2 = l1 + (int)((float)l * cropImage.heightRatio);
            rect1.set(k1, l1, i2, j2);
            // Places the image at the origin at its full size, so the layout bitmap below covers
            // the whole image at the scale the ratios assume.
            cropImage.mImageView.setPosition(0, 0);
            cropImage.mImageView.setDragWidth(cropImage.scaledImageWidth);
            cropImage.mImageView.setDragHeight(cropImage.scaledImageHeight);
            Bitmap bitmap = cropImage.dragLayout.createLayoutBitmap(cropImage.scaledImageWidth, cropImage.scaledImageHeight);
            if (bitmap == null)
            {
                showError();
                return;
            }
            // If either allocation fails, the error runnable is posted and nothing is saved; the
            // rendered bitmap is recycled first.
            Bitmap bitmap1 = Bitmap.createBitmap(rect1.width(), rect1.height(), android.graphics.Bitmap.Config.ARGB_8888);
            if (bitmap1 == null)
            {
                bitmap.recycle();
                showError();
                return;
            }
            Canvas canvas = new Canvas(bitmap1);
            Rect rect2 = new Rect(0, 0, rect1.width(), rect1.height());
            // Copies just the region rect1 of the rendered layout into the output bitmap, pixel
            // for pixel.
            canvas.drawBitmap(bitmap, rect1, rect2, null);
            bitmap.recycle();
            // Restores the preview before saving; this recycles the full bitmap that was
            // displayed.
            resetImageView();
            cropImage.saveOutput(bitmap1);
            dialog.dismiss();
        }
    }

    // restores the scaled preview image and its position after cropping
    final void resetImageView()
    {
        // Swaps only when doBackground installed a different bitmap; if both refer to one bitmap,
        // recycling it would destroy the preview.
        if (oldBitmap != cropImage.mDisplayBitmap)
        {
            Bitmap bitmap = cropImage.mDisplayBitmap;
            cropImage.mDisplayBitmap = oldBitmap;
            bitmap.recycle();
            cropImage.mImageView.setImageBitmap(cropImage.mDisplayBitmap);
            cropImage.dragLayout.invalidate();
        }
        cropImage.scaledImageWidth = oldScaledImageWidth;
        cropImage.scaledImageHeight = oldScaledImageHeight;
        cropImage.mImageView.setDragWidth(oldScaledImageWidth);
        cropImage.mImageView.setDragHeight(oldScaledImageHeight);
        cropImage.mImageView.setPosition(oldLeftPos, oldTopPos);
        // Visibility 0 brings back the overlay and crop square that onPreExecute hid with 8.
        cropImage.darkCovering.setVisibility(0);
        cropImage.cropSquare.setVisibility(0);
    }

    private void showError()
    {
        // Runs the error handling on the UI thread through CropImageSaveErrorRunnable, which
        // receives this task.
        cropImage.runOnUiThread(new CropImageSaveErrorRunnable(this));
    }
}
