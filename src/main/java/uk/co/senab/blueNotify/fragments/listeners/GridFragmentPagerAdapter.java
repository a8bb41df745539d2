/*
 * Base pager adapter with a helper that finds a page's fragment by the tag FragmentPagerAdapter
 * builds from the pager id and index, returning null without a pager.
 */
package uk.co.senab.blueNotify.fragments.listeners;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

public abstract class GridFragmentPagerAdapter extends FragmentPagerAdapter {

  public GridFragmentPagerAdapter(FragmentManager fm) {
    super(fm);
  }

  public static Fragment findFragment(FragmentManager fm, ViewPager p, int index) {
    if (p != null) {
      return fm.findFragmentByTag(FragmentPagerAdapter.makeFragmentName(p.getId(), index));
    }
    return null;
  }

}
