/*
 * Fetches the mutual friends for the fragment's query in the background, stores them as the
 * fragment's items and rebuilds its adapter. Refresh is disabled while the task runs and
 * re-enabled when it finishes.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.Context;

import java.util.List;

import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.model.MutualFriend;
import uk.co.senab.blueNotify.services.FacebookRequestService;

final class MutualFriendsLoadTask extends FPlusAsyncTask {

  final MutualFriendsListFragment fragment;

  @Override
  protected final Object doInBackground(Object[] params) {
    // Without a connection or a service the result is null, so onPostExecute leaves the current
    // items untouched.
    if (checkConnection()) {
      final FacebookRequestService service = fragment.getService();
      if (service != null) {
        return service.getMutualFriends(fragment.query);
      }
    }
    return null;
  }

  @Override
  protected final void onPostExecute(Object result) {
    List<MutualFriend> friends = (List<MutualFriend>) result;
    super.onPostExecute(friends);
    if (friends != null) {
      fragment.items = friends;
      fragment.createAdapter();
    }
  }

  @Override
  protected final void onTaskStart() {
    fragment.setRefreshEnabled(false);
  }

  @Override
  protected final void onTaskFinish() {
    fragment.setRefreshEnabled(true);
  }

  public MutualFriendsLoadTask(MutualFriendsListFragment f, Context context) {
    super(context);
    fragment = f;
  }

}
