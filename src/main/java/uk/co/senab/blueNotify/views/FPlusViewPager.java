/*
 * A ViewPager whose swiping can be turned off through setDisableSwiping.
 */
package uk.co.senab.blueNotify.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FPlusViewPager extends ViewPager {

    private boolean swipingDisabled = false;

    public void setDisableSwiping(boolean disable) {
        swipingDisabled = disable;
    }

    public FPlusViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves touches to the child views, and returning false in
        // onTouchEvent stops the pager from paging.
        if (swipingDisabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipingDisabled) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
