/*
 * Completes a like-details request: the result map is stored on the post as its likes, and the
 * shared progress dialog is closed. The likes are shown only if the fragment can still be reached.
 */
package uk.co.senab.blueNotify.fragments;

import java.util.HashMap;

import uk.co.senab.blueNotify.asynctasks.FragmentAsyncTask;
import uk.co.senab.blueNotify.model.Post;

final class PostDetailsTask extends FragmentAsyncTask {
    final Post post;

    public PostDetailsTask(StreamListFragment fragment, Post post) {
        super(fragment, false);
        this.post = post;
    }



    @Override
    protected final void onResult2(Object result) {
        HashMap<String, String> data = (HashMap<String, String>) result;

        post.setLikes(data);

        // Dismissed before the fragment check, so the dialog closes even when the fragment is
        // gone.
        StreamListFragment.progressDialog.dismiss();

        StreamListFragment fragment = (StreamListFragment) getFragment();
        if (fragment != null) {
            StreamListFragment.showLikes(fragment, post);
        }
    }
}
