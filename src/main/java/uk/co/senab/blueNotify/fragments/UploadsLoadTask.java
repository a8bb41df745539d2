/*
 * Fetches the user's photo uploads from the fragment's FacebookRequestService in the background
 * and puts them into the fragment before refreshing its adapter. setLoading is called with false
 * when the task starts and with true when it finishes.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.Context;

import java.util.List;

import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.services.FacebookRequestService;

final class UploadsLoadTask extends FPlusAsyncTask {
    final UploadsListFragment fragment;


    public UploadsLoadTask(UploadsListFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }



    @Override
    protected final void onTaskStart() {
        fragment.setLoading(false);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        FacebookRequestService s = fragment.getService();

        // With no service, the result is null, which the post-execute step treats as nothing to
        // show.
        if (s != null) {
            return s.getPhotoUploads();
        } else {
            return null;
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        List uploads = (List) result;

        // The superclass runs its post-execute handling before the fragment is updated.
        super.onPostExecute(uploads);

        // The isAdded check keeps results away from a fragment detached while the request ran.
        if (uploads != null && fragment.isAdded()) {
            fragment.setUploads(uploads);
            fragment.adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected final void onTaskFinish() {
        fragment.setLoading(true);
    }
}
