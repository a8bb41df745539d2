/*
 * Delivers a loaded album list to the fragment's populateAlbums when the work finishes, and skips
 * it when getFragment returns null. The result is cast unchecked to a raw List.
 */
package uk.co.senab.blueNotify.fragments;

import java.util.List;

import uk.co.senab.blueNotify.asynctasks.FragmentAsyncTask;

final class UploadMediaListTask extends FragmentAsyncTask {
    final UploadMediaFragment fragment;


    public UploadMediaListTask(UploadMediaFragment fragment,
            UploadMediaFragment frag) {
        super(frag);
        this.fragment = fragment;
    }



    @Override
    protected final void onResult2(Object result) {
        List photoAlbums = (List) result;

        UploadMediaFragment frag = (UploadMediaFragment) getFragment();

        if (frag != null) {
            frag.populateAlbums(photoAlbums);
        }
    }
}
