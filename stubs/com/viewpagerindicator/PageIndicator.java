package com.viewpagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Part of the ViewPagerIndicator 2.2 stand-in: an indicator that follows a ViewPager, taking its page change
 * listener and handing each change on to its own.
 */
abstract class PageIndicator extends View implements ViewPager.OnPageChangeListener {

	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected ViewPager pager;
	private ViewPager.OnPageChangeListener listener;

	PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.textColorPrimary });
		paint.setColor(a.getColor(0, 0xFFFFFFFF));
		a.recycle();
	}

	public void setViewPager(ViewPager view) {
		pager = view;
		pager.setOnPageChangeListener(this);
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	protected final int getCount() {
		return pager != null && pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
	}

	/**
	 * Scroll offsets are only passed on here; the library's indicators also redraw as the pager
	 * scrolls, while this stub repaints only when a page is selected.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
