/*
 * Loads the user's friend lists in the background and rebuilds the activity's pages from them.
 * doInBackground returns null when offline or when no request service is available. In that case
 * onPostExecute leaves the current lists and pages untouched. On success the shared list is
 * replaced by an "all friends" entry followed by the fetched lists. Both the pager adapter and the
 * title indicator are then notified.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Context;

import java.util.List;

import uk.co.senab.blueNotify.asynctasks.FPlusAsyncTask;
import uk.co.senab.blueNotify.model.FriendList;
import uk.co.senab.blueNotify.services.FacebookRequestService;

final class FriendsRefreshTask extends FPlusAsyncTask {
    final FriendsActivity activity;

    public FriendsRefreshTask(FriendsActivity activity, Context context)
    {
        super(context);
        this.activity = activity;
    }

    public FriendsRefreshTask(FriendsActivity activity, Context context, boolean showProgress, String message) {
        super(context, showProgress, message);
        this.activity = activity;
    }

    @Override
    protected final void onTaskStart()
    {
        activity.setBusy(false);
    }

    @Override
    protected final void onTaskFinish()
    {
        activity.setBusy(true);
    }

    @Override
    protected final Object doInBackground(Object[] paramArrayOfObject)
    {
        // The first argument is forwarded unchanged to getFriendLists.
        boolean bool = ((Boolean[]) paramArrayOfObject)[0];
        if (checkConnection()) {
            FacebookRequestService localFacebookRequestService = activity.getRequestService();
            if (localFacebookRequestService != null) {
                return localFacebookRequestService.getFriendLists(bool);
            }
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        List paramList = (List) result;
        super.onPostExecute(paramList);
        if (paramList != null)
        {

            activity.mFriendLists.clear();
            // The all-friends entry is added first, so it is always page 0 and the first title.
            activity.mFriendLists.add(FriendList.allFriends(activity.getApplicationContext()));
            activity.mFriendLists.addAll(paramList);

            // Because the adapter reports POSITION_NONE, this notification recreates every page,
            // not only the new ones.
            activity.viewPager.getAdapter().notifyDataSetChanged();
            activity.titleIndicator.notifyDataSetChanged();
        }
    }

}
