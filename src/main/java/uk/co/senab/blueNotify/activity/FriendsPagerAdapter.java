/*
 * Shows one grid page per friend list held in the activity's shared mFriendLists. getCount,
 * getTitle and getItem all read that list by position, so callers notify the adapter after
 * changing it. getItem always builds a new FriendsGridFragment bound to the list at that index.
 * getFragment instead looks up a page that already exists, through the activity's view pager.
 */
package uk.co.senab.blueNotify.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import uk.co.senab.blueNotify.fragments.FriendsGridFragment;
import uk.co.senab.blueNotify.fragments.listeners.GridFragmentPagerAdapter;
import uk.co.senab.blueNotify.model.FriendList;

final class FriendsPagerAdapter extends GridFragmentPagerAdapter implements com.viewpagerindicator.TitleProvider {
    final FriendsActivity activity;

    public FriendsPagerAdapter(FriendsActivity activity, FragmentManager paramFragmentManager) {

        super(paramFragmentManager);
        this.activity = activity;

    }

    @Override
    public final int getCount() {
        return activity.mFriendLists.size();
    }

    // Always report the item as changed so every page is rebuilt when the lists change.
    @Override
    public final int getItemPosition(Object paramObject) {
        // -2 is the value of PagerAdapter.POSITION_NONE.
        return -2;
    }

    @Override
    public final Fragment getItem(int paramInt) {
        FriendsGridFragment localFriendsGridFragment = new FriendsGridFragment();
        // The position indexes mFriendLists directly, so a position past its size throws.
        localFriendsGridFragment.setFriendList(activity.mFriendLists.get(paramInt));
        return localFriendsGridFragment;
    }

    @Override
    public final String getTitle(int paramInt) {
        return activity.mFriendLists.get(paramInt).getName();
    }

    public final Fragment getFragment(int paramInt) {
        // Looks up an attached page through the base class helper instead of creating one as
        // getItem does.
        return findFragment(activity.getSupportFragmentManager(), activity.viewPager, paramInt);
    }
}
