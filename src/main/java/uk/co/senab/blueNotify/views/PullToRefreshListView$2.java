/*
 * Internal touch listener that reacts only when the finger lifts. If headerTop (position 0) is
 * showing, a refresh starts. If headerBar (position 1) is first, the list snaps back to the data
 * rows. The event then goes to the user's touch listener.
 */
package uk.co.senab.blueNotify.views;

import android.view.MotionEvent;
import android.view.View;

final class PullToRefreshListView$2 implements View.OnTouchListener {
  private PullToRefreshListView owner;

  PullToRefreshListView$2(PullToRefreshListView listView) {
    owner = listView;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event) {
    switch (event.getAction()) {
    case MotionEvent.ACTION_UP:
        if ((owner.pullEnabled) && (!owner.refreshing)) {
            int top = owner.getFirstVisiblePosition();
            if (top == 0) {
                owner.startRefresh();
            } else if (top == 1) {
                owner.resetHeaderPosition();
            }
        }
        break;
    default:
        break;
    }

    // Returning false without a user listener lets ListView still process the touch as normal
    // scrolling.
    return owner.userTouchListener != null ? owner.userTouchListener.onTouch(view, event) : false;
  }
}
