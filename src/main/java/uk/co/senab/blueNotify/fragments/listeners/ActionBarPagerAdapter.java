/*
 * Keeps a ViewPager and the action bar's list navigation in step. Choosing a navigation item moves
 * the pager, and swiping to a page selects the matching item. The constructor attaches itself to
 * the pager as both adapter and page listener, and starts on page zero.
 */
package uk.co.senab.blueNotify.fragments.listeners;

import android.support.v4.app.ActionBar;
import android.support.v4.app.ActionBar.OnNavigationListener;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

import java.util.ArrayList;

public final class ActionBarPagerAdapter extends FragmentPagerAdapter implements
    OnNavigationListener, OnPageChangeListener {
  private final ArrayList<Fragment> fragments;
  private final ActionBar actionBar;
  private final ViewPager pager;

  public ActionBarPagerAdapter(FragmentManager fm, ActionBar actionBar, ViewPager p,
      ArrayList<Fragment> fragments) {
    super(fm);

    this.fragments = fragments;
    this.actionBar = actionBar;
    this.pager = p;

    pager.setAdapter(this);
    pager.setOnPageChangeListener(this);
    pager.setCurrentItem(0, false);
  }

  @Override
  public final int getCount() {
    // The page count follows the action bar's navigation items, so the fragments list needs at
    // least that many entries or getItem fails.
    return actionBar.getNavigationItemCount();
  }

  @Override
  public final Fragment getItem(int position) {
    return fragments.get(position);
  }

  @Override
  public final void onPageScrolled(int arg0, float arg1, int arg2) {
  }

  @Override
  public final void onPageScrollStateChanged(int arg0) {
  }

  @Override
  public final void onPageSelected(int position) {
    actionBar.setSelectedNavigationItem(position);
  }

  @Override
  public final boolean onNavigationItemSelected(int itemPosition, long itemId) {
    pager.setCurrentItem(itemPosition);
    // Returning true marks the selection as handled.
    return true;
  }

}
