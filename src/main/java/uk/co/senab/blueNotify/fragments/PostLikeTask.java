/*
 * Applies a finished like or unlike to the local Post only when the result reports success. It
 * then redraws the visible list rows so the new count and state appear.
 */
package uk.co.senab.blueNotify.fragments;

import android.widget.ListView;

import uk.co.senab.blueNotify.asynctasks.FragmentAsyncTask;
import uk.co.senab.blueNotify.model.Post;

final class PostLikeTask extends FragmentAsyncTask {
    final Post post;
    final boolean liked;

    public PostLikeTask(StreamListFragment fragment, Post post, boolean liked) {
        super(fragment);

        this.post = post;
        this.liked = liked;
    }



    @Override
    protected final void onResult2(Object result) {
        if (((Boolean) result).booleanValue()) {

            // For example, 4 likes with liked false becomes 3. A false result leaves the post
            // untouched. The result must be a non-null Boolean.
            post.setNumberLikes(post.getNumberLikes() + (liked ? 1 : -1));
            post.setUserLikes(liked);

            StreamListFragment fragment = (StreamListFragment) getFragment();
            if (fragment != null) {
                ListView listView = fragment.getListView();
                if (listView != null) {
                    listView.invalidateViews();
                }
            }
        }
    }
}
