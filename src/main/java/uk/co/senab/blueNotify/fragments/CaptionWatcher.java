/*
 * Keeps a PhotoUpload's caption equal to an edited text field by copying the whole text after
 * every change. The other two callbacks do nothing. UploadMediaAdapter swaps one of these in for
 * each row it binds.
 */
package uk.co.senab.blueNotify.fragments;

import android.text.Editable;
import android.text.TextWatcher;

import uk.co.senab.blueNotify.model.PhotoUpload;

final class CaptionWatcher implements TextWatcher {
    private PhotoUpload upload;

    public CaptionWatcher(PhotoUpload upload) {
        this.upload = upload;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        upload.setCaption(s.toString());
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
