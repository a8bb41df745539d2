/*
 * Links action bar tabs to ViewPager pages. Each added tab pairs with one fragment: selecting a
 * tab moves the pager, swiping selects the tab, and reselecting a tab scrolls its fragment to the
 * top. Tabs and fragments are matched by position, so both must be added through addTab to stay
 * aligned.
 */
package uk.co.senab.blueNotify.fragments.listeners;

import android.support.v4.app.ActionBar;
import android.support.v4.app.ActionBar.Tab;
import android.support.v4.app.ActionBar.TabListener;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;

import java.util.ArrayList;

import uk.co.senab.blueNotify.fragments.FPlusFragment;
import uk.co.senab.blueNotify.fragments.FPlusGridFragment;
import uk.co.senab.blueNotify.fragments.FPlusListFragment;

public final class ActionBarTabPagerAdapter extends FragmentPagerAdapter implements TabListener,
    OnPageChangeListener {

  /**
   * Holds the fragments in tab order, so index i belongs to tab i.
   */
  private final ArrayList<Fragment> fragments = new ArrayList<Fragment>(7);

  private final ActionBar actionBar;

  private final ViewPager pager;

  public ActionBarTabPagerAdapter(FragmentManager fm, ActionBar actionBar, ViewPager pager) {
    super(fm);

    this.actionBar = actionBar;
    this.pager = pager;

    pager.setAdapter(this);
    pager.setOnPageChangeListener(this);
  }

  public final void addTab(Tab tab, Fragment f, boolean select) {
    // A null tab or fragment is ignored, so the two lists never fall out of step.
    if (f == null || tab == null) {
      return;
    }

    fragments.add(f);

    // The tab goes into the action bar before notifyDataSetChanged because getCount reads the tab
    // count.
    actionBar.addTab(tab.setTabListener(this));

    notifyDataSetChanged();

    if (select) {
      // The jump is immediate, with no smooth scroll, so a newly selected tab shows its page at
      // once.
      pager.setCurrentItem(tab.getPosition(), false);
    }
  }

  @Override
  public final int getCount() {
    return actionBar.getTabCount();
  }

  @Override
  public final Fragment getItem(int position) {
    return fragments.get(position);
  }

  @Override
  public final void onPageScrolled(int arg0, float arg1, int arg2) {
    // Do nothing
  }

  @Override
  public final void onPageScrollStateChanged(int arg0) {
    // Do nothing
  }

  @Override
  public final void onPageSelected(int position) {
    actionBar.setSelectedNavigationItem(position);
  }

  @Override
  public final void onTabReselected(Tab tab, FragmentTransaction transaction) {
    Fragment frag = fragments.get(tab.getPosition());
    // Fragments of any other type ignore reselection.
    if (frag instanceof FPlusListFragment) {
      ((FPlusListFragment) frag).scrollToTop();
    } else if (frag instanceof FPlusGridFragment) {
      ((FPlusGridFragment) frag).scrollToTop();
    } else if (frag instanceof FPlusFragment) {
      ((FPlusFragment) frag).scrollToTop();
    }
  }

  @Override
  public final void onTabSelected(Tab tab, FragmentTransaction transaction) {
    pager.setCurrentItem(tab.getPosition());
  }

  @Override
  public final void onTabUnselected(Tab arg0, FragmentTransaction arg1) {
    // Do nothing
  }

}
