/*
 * Pager adapter whose pages mirror activity.mVisible: the count, each title, and each new
 * fragment's filter all come from that list, so it must be updated before notifyDataSetChanged.
 * getItem builds a StreamIncrementalListFragment when savePosition is set, or a StreamListFragment
 * otherwise, and marks it dual-pane outside single-pane mode.
 */
package uk.co.senab.blueNotify.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.viewpagerindicator.TitleProvider;

import uk.co.senab.blueNotify.fragments.StreamIncrementalListFragment;
import uk.co.senab.blueNotify.fragments.StreamListFragment;
import uk.co.senab.blueNotify.fragments.listeners.GridFragmentPagerAdapter;
import uk.co.senab.blueNotify.model.NewsFeedCategory;

final class StreamPagerAdapter extends GridFragmentPagerAdapter implements TitleProvider {
	final StreamActivity activity;

	@Override
	public int getCount() {
		return (activity.mVisible).size();
	}

	@Override
	public Fragment getItem(int i) {
        StreamListFragment streamlistfragment;
        if(activity.savePosition) {
			streamlistfragment = new StreamIncrementalListFragment();
        } else {
            streamlistfragment = new StreamListFragment();
        }
		streamlistfragment.applyFilter((NewsFeedCategory) activity.mVisible.get(i));
		streamlistfragment.setDualPane(!activity.isSinglePaneMode());
		return streamlistfragment;
	}

	// POSITION_NONE: pages are recreated whenever the data set changes
	@Override
	public int getItemPosition(Object obj) {
		return -2;
	}

	@Override
	public String getTitle(int i) {
		return (((NewsFeedCategory) (activity.mVisible.get(i)))).getName();
	}

	/**
	 * Looks up an already attached page through findFragment with the activity's fragment manager
	 * and mPager. refreshFragments skips positions where this returns null.
	 */
	public Fragment getFragmentAt(int i) {
		return findFragment(activity.getSupportFragmentManager(), activity.mPager, i);
	}

	/**
	 * For each position holding a StreamListFragment, sets the filter from mVisible at the same
	 * index, clears its posts and refreshes it. Example: if mVisible changes from [A, B] to [B,
	 * C], the fragment at page 0 switches from A to B and reloads.
	 */
	public void refreshFragments() {
		int i = getCount();
		for(int j = 0; j < i; j++) {
			Fragment fragment = getFragmentAt(j);
			if(fragment != null && (fragment instanceof StreamListFragment)) {
				StreamListFragment streamlistfragment = (StreamListFragment)fragment;
                streamlistfragment.setFilter((NewsFeedCategory) activity.mVisible.get(j));
                streamlistfragment.clearPosts();
                streamlistfragment.refresh();
			}
		}
	}

	public StreamPagerAdapter(StreamActivity streamactivity, FragmentManager fragmentmanager) {
		super(fragmentmanager);
		activity = streamactivity;
	}
}
