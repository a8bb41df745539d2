/*
 * Tags a photo in the background through the fragment's request service. Back on the UI thread, it
 * either refreshes the fragment's tag display or shows an error toast, and it does nothing in the
 * UI if the fragment is no longer attached.
 */
package uk.co.senab.blueNotify.fragments;

import android.os.AsyncTask;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.Photo;
import uk.co.senab.blueNotify.model.PhotoTag;
import uk.co.senab.blueNotify.services.FacebookRequestService;

final class AddTagTask extends AsyncTask {
  final PhotoFragment fragment;
  private Photo photo;

  @Override
  protected final Object doInBackground(Object[] params) {
    PhotoTag tag = (PhotoTag) params[0];

    final FacebookRequestService service = fragment.getService();

    if (service != null)
      return Boolean.valueOf(service.tagPhoto(photo.getId(), tag));

    // A missing service counts as failure, so onPostExecute shows the error toast.
    return Boolean.valueOf(false);
  }

  @Override
  protected final void onPostExecute(Object result) {
    Boolean success = (Boolean) result;

    if (fragment.isAdded()) {
      if (success.booleanValue())
        PhotoFragment.showTags(fragment, true);

      else
        AppHelper.showToast(fragment.getActivity(), fragment.getString(R.string.toast_err_add_tag), false);
    }
  }

  public AddTagTask(PhotoFragment fragment, Photo photo) {
    super();

    this.fragment = fragment;
    this.photo = photo;
  }
}
