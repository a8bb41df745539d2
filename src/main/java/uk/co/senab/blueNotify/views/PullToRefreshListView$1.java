/*
 * Internal scroll listener for PullToRefreshListView. It keeps the two header rows hidden, or pins
 * the bar during a refresh, and then forwards every event to the user's listener. It stores the
 * last scroll state so onScroll can tell a fling apart from a drag.
 */
package uk.co.senab.blueNotify.views;

import android.widget.AbsListView;

final class PullToRefreshListView$1 implements AbsListView.OnScrollListener {
  private int scrollState;
  private PullToRefreshListView owner;

  PullToRefreshListView$1(PullToRefreshListView listView) {
    owner = listView;
  }

  @Override
  public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    if (owner.pullEnabled) {
      // State 2 is SCROLL_STATE_FLING. A fling that reaches the headers (first visible below 2)
      // while no refresh is running snaps back to the first data row. During a refresh, the bar is
      // re-placed whenever its top has drifted from -headerHeight.
      if ((this.scrollState == 2) && (!owner.refreshing) && (firstVisibleItem < 2))
        owner.resetHeaderPosition();
      else if ((owner.refreshing) && (owner.headerBar.getTop() != -owner.headerHeight))
        owner.setHeaderOffset(owner.headerHeight);
    }
    // The user listener always runs after the header handling.
    if (owner.userScrollListener != null)
      owner.userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
  }

  @Override
  public final void onScrollStateChanged(AbsListView view, int state) {
    this.scrollState = state;
    if (owner.userScrollListener != null)
      owner.userScrollListener.onScrollStateChanged(view, state);
  }
}
