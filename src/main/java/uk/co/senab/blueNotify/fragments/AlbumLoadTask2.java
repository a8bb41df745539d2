/*
 * Loads a page of an album's photos in the background and merges them into the fragment, then
 * selects the target photo once it appears. The target is either the fragment's current photo or
 * one passed in. userId is kept so that chained tasks reuse it.
 */
package uk.co.senab.blueNotify.fragments;

import android.os.AsyncTask;

import uk.co.senab.blueNotify.model.Album;
import uk.co.senab.blueNotify.model.Photo;
import uk.co.senab.blueNotify.services.FacebookRequestService;

final class AlbumLoadTask2 extends AsyncTask {

  Photo photo = null;
  String userId = null;
  String albumId = null;

  final PhotoFragment fragment;

  @Override
  protected final Object doInBackground(Object[] params) {
    userId = (String) params[0];
    albumId = (String) params[1];

    FacebookRequestService service = fragment.getService();

    if (service != null)
      return service.createAlbum(userId, albumId, false);

    return null;
  }

  @Override
  protected final void onPostExecute(Object result) {
    Album returnedAlbum = (Album) result;

    if (returnedAlbum != null && returnedAlbum.getPhotos() != null && fragment.isAdded()) {
      // With only one photo present the list is cleared first, so the album's photos replace it
      // instead of being appended after it.
      if (fragment.photos.size() == 1)
        fragment.photos.clear();

      fragment.addPhotos(returnedAlbum.getPhotos());

      int index = PhotoFragment.indexOfPhoto(fragment.photos, photo);
      // When the target is missing and a next cursor exists, another task is chained for that
      // page, so loading goes on until the photo is found or pages run out.
      if (index >= 0) {
        fragment.streamOwnerId = returnedAlbum.getAfter();

        fragment.selectPhoto(index);

      } else if (returnedAlbum.getAfter() != null)
        new AlbumLoadTask2(fragment, photo).execute(new String[] { userId, returnedAlbum.getAfter() });
    }
  }

  public AlbumLoadTask2(PhotoFragment fragment) {
    super();

    this.fragment = fragment;
    photo = fragment.getCurrentPhoto();
  }

  public AlbumLoadTask2(PhotoFragment fragment, Photo photo) {
    super();

    this.fragment = fragment;
    this.photo = photo;
  }

}
