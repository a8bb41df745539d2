/*
 * Lists the fragment's pending uploads, one row each, with a thumbnail, a caption field and, for
 * photos on Froyo or later, an edit button. The count and items are read straight from
 * fragment.uploads, so list changes appear once notifyDataSetChanged is called.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;


import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.model.PhotoUpload;
import uk.co.senab.blueNotify.platform.SDK5;

final class UploadMediaAdapter extends BaseAdapter {
    final UploadMediaFragment fragment; 
    ContentResolver resolver;
    LayoutInflater inflater;

    UploadMediaAdapter(UploadMediaFragment uploadPhotosFragment) {
        fragment = uploadPhotosFragment;
        resolver = fragment.getActivity().getContentResolver();
        inflater = fragment.getActivity().getLayoutInflater();
    }

    @Override
    public final Object getItem(int position) {
        return getUpload(position);
    }

    private PhotoUpload getUpload(int position) {
        return (PhotoUpload) fragment.uploads.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are plain positions, so they shift when uploads are inserted or removed.
        return position;
    }

    @Override
    public final int getCount() {
        return fragment.uploads.size();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.photo_upload_list_item, null);
        }

        PhotoUpload photoUpload = getUpload(position);

        ImageView thumbnailView = (ImageView) convertView.findViewById(R.id.left_icon);
        EditText text2View = (EditText) convertView.findViewById(R.id.caption_edit_text);
        Button editPhoto = (Button) convertView.findViewById(R.id.edit_photo_button);

        Uri thumbnailUri = null;

        // An edited copy takes precedence over the original image for the thumbnail.
        if (photoUpload.hasEditedUri()) {
            thumbnailUri = photoUpload.getEditedUri();
        } else {
            thumbnailUri = photoUpload.getUri();
        }

        // Mode 0 loads a photo thumbnail through the fragment. Mode 1 loads a video thumbnail
        // asynchronously only for content URIs on API 5 or later, and otherwise shows the platform
        // play icon. Any other mode leaves the thumbnail view unchanged.
        switch (fragment.uploadMode) {
            case 0: // photo
                UploadMediaFragment.loadThumbnail(fragment, thumbnailView, thumbnailUri);
                break;

            case 1: // video
                if (Build.VERSION.SDK_INT >= 5 && "content".equals(thumbnailUri.getScheme())) {
                    SDK5.loadThumbnailAsync(fragment.executor, resolver, thumbnailView, thumbnailUri, false);
                } else {
                    Drawable defaultThumbDrawable = fragment.getResources().getDrawable(
                            android.R.drawable.ic_media_play);
                    Bitmap defaultThumb = ((BitmapDrawable) defaultThumbDrawable)
                            .getBitmap();
                    thumbnailView.setImageBitmap(defaultThumb);
                }
                break;
        }

        // photos get an edit button
        if(fragment.uploadMode == 0 && AppHelper.isFroyoOrLater()) {
            editPhoto.setOnClickListener(fragment.editClickListener);
            editPhoto.setTag(photoUpload);
            editPhoto.setVisibility(View.VISIBLE);
        }
        
        // The watcher is kept under the caption_edit_text tag key. Removing the old one first
        // stops a recycled field from writing into the previous row's upload during the setText
        // below.
        Object oldWatcher = text2View.getTag(R.id.caption_edit_text);
        if (oldWatcher != null) {
            text2View.removeTextChangedListener((CaptionWatcher) oldWatcher);
        }
        CaptionWatcher captionWatcher = new CaptionWatcher(photoUpload);
        text2View.setTag(R.id.caption_edit_text, captionWatcher);
        // Attaching before setText means the setText call itself fires afterTextChanged, so shared
        // text is copied into the current upload's caption.
        text2View.addTextChangedListener(captionWatcher);

        // While shared text is non-empty, it replaces the upload's own caption in every row.
        if(fragment.sharedText != null && fragment.sharedText.length() > 0) {
            text2View.setText(fragment.sharedText);
        } else {
            text2View.setText(photoUpload.getCaption());   
        }

        return convertView;
    }
}
