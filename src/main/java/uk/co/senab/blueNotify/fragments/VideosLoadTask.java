/*
 * Loads videos for the fragment in the background, passing a flag from the first execute argument
 * and the fragment's searchQuery. It then replaces the fragment's items and refreshes its adapter.
 * setLoading gets false at the start and true at the end.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.Context;

import java.util.List;

import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.services.FacebookRequestService;

final class VideosLoadTask extends FPlusAsyncTask {
    final VideosListFragment fragment;


    public VideosLoadTask(VideosListFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }



    @Override
    protected final void onTaskStart() {
        fragment.setLoading(false);
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // The first argument must be a Boolean. When it is true, the connection check must also
        // pass, or nothing is fetched.
        boolean userVids = ((Boolean[]) params)[0];

        if (userVids && !checkConnection()) {
            return null;
        } else {
            FacebookRequestService s = fragment.getService();

            if (s != null) {
                return s.getVideos(userVids, fragment.searchQuery);
            } else {
                return null;
            }
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        List videos = (List) result;

        // The superclass handling runs first, then the list is updated only for a non-null result
        // and an attached fragment.
        super.onPostExecute(videos);

        if (videos != null && fragment.isAdded()) {
            // Items are cleared and refilled in place, so the adapter keeps the same list object.
            // A null result leaves the old items showing.
            fragment.items.clear();
            fragment.items.addAll(videos);
            fragment.adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected final void onTaskFinish() {
        fragment.setLoading(true);
    }
}
